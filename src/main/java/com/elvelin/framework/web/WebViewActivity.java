/*
 * Shows the address from the "url" extra in a full-screen WebView built in code; the plain
 * WebViewClient keeps followed links inside this view instead of handing them to another app.
 */
package com.elvelin.framework.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelin.framework.base.SuperActivity;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewActivity extends SuperActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
