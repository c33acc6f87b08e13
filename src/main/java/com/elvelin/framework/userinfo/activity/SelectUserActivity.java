/*
 * A screen whose text is "SubmitType: " followed by that preference's stored value, or by an empty
 * string when none was stored.
 */
package com.elvelin.framework.userinfo.activity;

import com.elvelin.framework.base.PlainScreenActivity;
import com.elvelin.framework.util.PreferenceUtils;

/** Shows the SubmitType its caller stored. */
public class SelectUserActivity extends PlainScreenActivity {
	@Override
	protected String getScreenTitle() {
		return "本店自理";
	}

	@Override
	protected String getScreenText() {
		return "SubmitType: " + PreferenceUtils.getInstance().getPreferences().getString("SubmitType", "");
	}
}
