package com.elvelin.framework.util;

import android.widget.Toast;

import com.elvelin.framework.common.CommonHelper;

/**
 * Shows a message to the user from anywhere, through the application context.
 */
public class ErrorReporter {

	public static void report(String message) {
		if (CommonHelper.getContext() != null) {
			Toast.makeText(CommonHelper.getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
