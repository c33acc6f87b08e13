/*
 * Gives one shared instance that opens the app's private "los_preferences" file through the
 * application context from CommonHelper, and writes string values to it with apply(), which saves
 * to disk in the background.
 */
package com.elvelin.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvelin.framework.common.CommonHelper;

/**
 * The app's shared preferences.
 */
public class PreferenceUtils {
	private static final PreferenceUtils INSTANCE = new PreferenceUtils();

	public static PreferenceUtils getInstance() {
		return INSTANCE;
	}

	public SharedPreferences getPreferences() {
		return CommonHelper.getContext().getSharedPreferences("los_preferences", Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}
}
