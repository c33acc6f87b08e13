/*
 * Drives a horizontal progress dialog for a download: onStart creates it, onProgress advances it,
 * and onDone or onFailure dismisses it. A failure is also toasted through ErrorReporter.
 */
package com.elvelin.framework.cloud_sign;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.finalteam.okhttpfinal.FileDownloadCallback;

import com.elvelin.framework.util.ErrorReporter;

/**
 * Shows the download's progress from its start until it is done or fails; a failure is reported.
 */
public class PdfDownloadCallback extends FileDownloadCallback {
	private final Activity activity;
	private ProgressDialog dialog;

	public PdfDownloadCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载授权函件");
		dialog.show();
	}

	@Override
	public void onProgress(int progress, long networkSpeed) {
		// This relies on onStart having run first, because the dialog is created only there. The
		// dialog's default maximum is 100, so progress counts as a percentage.
		dialog.setProgress(progress);
	}

	@Override
	public void onFailure() {
		dialog.dismiss();
		ErrorReporter.report("授权函件下载失败");
	}

	@Override
	public void onDone() {
		dialog.dismiss();
	}
}
