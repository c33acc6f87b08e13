/*
 * Lists the authorised people fetched from GetAuthList and reloads the whole list after any
 * change: either a removal the server answers, or the info screen returning RESULT_OK. Adding and
 * opening both start ActiveCloudSignInfoActivity with IS_SLAVE set, and opening also passes the
 * person's phone. The adapter reports row actions back through the OnActionListener methods
 * implemented here.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elvelin.framework.base.LoadingCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.shifeng.los.R;

import java.util.List;

/**
 * The people authorised to sign: their letters, removing one, opening or adding one.
 */
public class CloudSignAuthManageActivity extends SuperActivity implements CloudSignAuthManageAdapter.OnActionListener {
	/**
	 * One request code serves both adding and opening, so the single check in onActivityResult
	 * covers either.
	 */
	private static final int REQ_AUTH = 1;
	private CloudSignAuthManageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTrans(false);
		setContentView(R.layout.cloud_sign_auth_manage);
		adapter = new CloudSignAuthManageAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), ActiveCloudSignInfoActivity.class)
						.putExtra(ActiveCloudSignInfoActivity.IS_SLAVE, true), REQ_AUTH);
			}
		});
		// The list loads as soon as the screen is built, behind a loading dialog.
		loadAuths();
	}

	private void loadAuths() {
		CloudSignLog.fetchAuthList(new LoadingCallback<List<CloudSignAuthListRes.Auth>>(this, getString(R.string.loading)) {
			@Override
			protected void onResult(List<CloudSignAuthListRes.Auth> auths) {
				adapter.setData(auths);
			}
		});
	}

	@Override
	public void openPdf(String url) {
		CloudSignCommonwork.openPdf(this, url);
	}

	@Override
	public void onRemoveAuth(String phone) {
		CloudSignLog.removeAuth(phone, new LoadingCallback<Boolean>(this, getString(R.string.loading)) {
			@Override
			protected void onResult(Boolean removed) {
				// Any delivered answer reloads the list, whether removed is true or false. A
				// server error only shows its message and leaves the list as it was.
				loadAuths();
			}
		});
	}

	@Override
	public void onOpenAuth(CloudSignAuthListRes.Auth auth) {
		startActivityForResult(new Intent(getApplicationContext(), ActiveCloudSignInfoActivity.class)
				.putExtra(ActiveCloudSignInfoActivity.IS_SLAVE, true)
				.putExtra(ActiveCloudSignInfoActivity.SLAVE_PHONE, auth.AuthPhone), REQ_AUTH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the info screen gives RESULT_CANCELED, which skips the reload.
		if (requestCode == REQ_AUTH && resultCode == RESULT_OK) {
			loadAuths();
		}
	}
}
