package com.elvelin.framework.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * One shared AsyncHttpClient for every backend call: posts the action and its params to the url and
 * answers on the calling (main) thread.
 */
public class AsyncHttpSingletonUtils {
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient() {
		// each request its own context over the shared one: concurrent requests sharing one context read each
		// other's connection ("Connection has been shut down")
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context ctx) {
			return super.sendRequest(client, new BasicHttpContext(context), request, contentType, handler, ctx);
		}
	};

	public interface OnResponseListener {
		/** response is the body on success; on failure it is the body (null when there is none), and error is set. */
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
				listener.onResponse(statusCode, responseString == null || responseString.isEmpty() ? null : responseString, throwable);
			}
		});
	}
}
