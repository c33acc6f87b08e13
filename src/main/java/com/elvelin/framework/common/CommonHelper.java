package com.elvelin.framework.common;

import android.content.Context;

/**
 * Keeps the application context that the static utilities (toasts, preferences) use.
 */
public class CommonHelper {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
