/*
 * Gives CommonHelper the application context at startup, before any screen runs.
 */
package com.elvelin.framework;

import android.app.Application;

import com.elvelin.framework.common.CommonHelper;

public class FrameworkApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CommonHelper.init(this);
	}
}
