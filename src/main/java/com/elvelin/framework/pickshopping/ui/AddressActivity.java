/*
 * A plain screen for the receiving address, showing only its title.
 */
package com.elvelin.framework.pickshopping.ui;

import com.elvelin.framework.base.PlainScreenActivity;

public class AddressActivity extends PlainScreenActivity {
	@Override
	protected String getScreenTitle() {
		return "收货地址";
	}
}
