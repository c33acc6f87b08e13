/*
 * A plain screen for changing the password; only its title is set here.
 */
package com.elvelin.framework.myself.activity;

import com.elvelin.framework.base.PlainScreenActivity;

public class MySelfModifyPasswordActivity extends PlainScreenActivity {
	@Override
	protected String getScreenTitle() {
		return "修改密码";
	}
}
