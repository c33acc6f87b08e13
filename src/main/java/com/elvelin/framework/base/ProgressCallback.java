package com.elvelin.framework.base;

/**
 * A LoadingTask whose success runs onRun() unless onResult is overridden; dismiss() closes the screen.
 */
public class ProgressCallback<T> extends LoadingTask<T> {

	public ProgressCallback(SuperActivity activity, String message) {
		super(activity, message);
	}

	@Override
	protected void onResult(T result) {
		onRun();
	}

	protected void onRun() {
	}

	protected void dismiss() {
		finishActivity();
	}
}
