/*
 * The My page's options menu: the first item broadcasts a refresh action to any receiver
 * registered for it, and the second opens MySetActivity.
 */
package com.elvelin.framework.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.elvelin.framework.myself.activity.MySetActivity;

/**
 * The My page's options list: refresh the page, or open the settings.
 */
public class OptionUtils {

	public static void showOptions(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setItems(new String[]{"刷新", "设置"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any index other than 0 opens the settings, so an item added later would
						// also open them unless this check changes.
						if (which == 0) {
							activity.sendBroadcast(new Intent("com.shifeng.los.ACTION_REFRESH"));
						} else {
							activity.startActivity(new Intent(activity, MySetActivity.class));
						}
					}
				})
				.show();
	}
}
