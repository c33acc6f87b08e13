/*
 * A profile screen whose text is the saved seller's Name. The text is empty when UserInfoStore
 * returns no saved seller.
 */
package com.elvelin.framework.myself.activity;

import com.elvelin.framework.base.PlainScreenActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserInfoStore;

/** Shows the seller that the My pages saved. */
public class MyUserActivity extends PlainScreenActivity {
	@Override
	protected String getScreenTitle() {
		return "我的资料";
	}

	@Override
	protected String getScreenText() {
		UserEntity user = UserInfoStore.load();
		return user == null ? "" : user.Name;
	}
}
