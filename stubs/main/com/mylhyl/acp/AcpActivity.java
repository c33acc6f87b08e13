// Stand-in for the acp permission library (not served): asks the system for the missing
// permissions and tells the pending listener which were denied.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AcpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		AcpListener listener = Acp.pendingListener;
		Acp.pendingListener = null;
		finish();
		if (listener != null) {
			if (denied.isEmpty()) {
				listener.onGranted();
			} else {
				listener.onDenied(denied);
			}
		}
	}
}
