/*
 * The settings screen OptionUtils opens, showing only its title.
 */
package com.elvelin.framework.myself.activity;

import com.elvelin.framework.base.PlainScreenActivity;

public class MySetActivity extends PlainScreenActivity {
	@Override
	protected String getScreenTitle() {
		return "设置";
	}
}
