package com.elvelin.framework.base;

/**
 * The LoadingTask the screens and pages use for single backend queries.
 */
public class LoadingCallback<T> extends LoadingTask<T> {

	public LoadingCallback(SuperActivity activity, String message) {
		super(activity, message);
	}
}
