// Stand-in for the ImagePicker library (not served): whether external storage is mounted.
package com.lzy.imagepicker.util;

import android.os.Environment;

public class Utils {
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
