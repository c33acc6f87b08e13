package com.elvelin.framework.util;

import com.elvelin.framework.myself.activity.entiy.UserEntity;

/**
 * Keeps the seller's basic info that the My pages load, for the other screens.
 */
public class UserInfoStore {
	private static final String KEY = "UserInfo";

	public static void save(UserEntity user) {
		PreferenceUtils.getInstance().put(KEY, JsonUtils.toJson(user));
	}

	public static UserEntity load() {
		return JsonUtils.fromJson(PreferenceUtils.getInstance().getPreferences().getString(KEY, null), UserEntity.class);
	}
}
