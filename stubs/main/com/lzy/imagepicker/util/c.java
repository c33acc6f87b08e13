// Stand-in for the ImagePicker library (not served): whether external storage is mounted.
package com.lzy.imagepicker.util;

import android.os.Environment;

public class c {
	public static boolean a() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
