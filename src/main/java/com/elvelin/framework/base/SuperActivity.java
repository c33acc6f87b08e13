/*
 * Shared screen helpers: a translucent status bar flag that can be added or cleared on the window,
 * and short toasts shown in this screen's own context.
 */
package com.elvelin.framework.base;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of every screen: status bar mode and toasts.
 */
public class SuperActivity extends AppCompatActivity {

	public void setStatusBarTrans(boolean translucent) {
		if (translucent) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
