package com.elvelin.framework.base;

import android.app.ProgressDialog;

import com.elvelin.framework.util.ErrorReporter;

/**
 * Receives the result of one asynchronous call for a screen, showing its loading message (none when
 * null) from start() until the result or the error arrives. A result goes to onSuccess, which by
 * default hands it to onResult; an error is shown.
 */
public class LoadingTask<T> {
	private final SuperActivity activity;
	private final String message;
	private ProgressDialog dialog;

	public LoadingTask(SuperActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	public SuperActivity getActivity() {
		return activity;
	}

	public void start() {
		if (message != null && activity != null && !activity.isFinishing()) {
			dialog = ProgressDialog.show(activity, null, message);
		}
	}

	public void deliverResult(T result) {
		hideLoading();
		onSuccess(result);
	}

	public void deliverError(String error) {
		hideLoading();
		onError(error);
	}

	private void hideLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	protected void onSuccess(T result) {
		onResult(result);
	}

	protected void onResult(T result) {
	}

	protected void onError(String error) {
		showMessage(error);
	}

	protected void showMessage(String text) {
		if (activity != null) {
			activity.showToast(text);
		} else {
			ErrorReporter.report(text);
		}
	}

	protected void finishActivity() {
		if (activity != null) {
			activity.finish();
		}
	}
}
