package com.elvelin.framework.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * One shared AsyncHttpClient for every backend call: posts the action and its params to the url and
 * answers on the calling (main) thread.
 */
public class AsyncHttpSingletonUtils {
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	public interface OnResponseListener {
		/** response is the body on success; on failure it is the body or null, and error is set. */
		void onResponse(int statusCode, String response, Throwable error);
	}

	public static void request(String params, String action, String url, final OnResponseListener listener) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("action", action);
		requestParams.put("params", params);
		CLIENT.post(url, requestParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				listener.onResponse(statusCode, responseString, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.onResponse(statusCode, responseString, throwable);
			}
		});
	}
}
