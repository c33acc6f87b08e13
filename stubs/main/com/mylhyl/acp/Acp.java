// Stand-in for the acp permission library (not served): granted permissions pass at once; missing
// ones are asked for through AcpActivity, and the listener hears the answer.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Acp {
	private final Context context;
	static AcpListener pendingListener;

	private Acp(Context context) {
		this.context = context;
	}

	public static Acp getInstance(Context context) {
		return new Acp(context);
	}

	public void request(AcpOptions options, AcpListener listener) {
		List<String> missing = new ArrayList<>();
		for (String permission : options.permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
			return;
		}
		pendingListener = listener;
		context.startActivity(new Intent(context, AcpActivity.class)
				.putExtra("permissions", missing.toArray(new String[0]))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
