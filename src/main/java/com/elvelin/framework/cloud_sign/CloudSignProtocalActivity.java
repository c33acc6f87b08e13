/*
 * Shows the web page named by the url extra under a custom toolbar and lets the user accept it.
 * WebView callbacks keep a progress bar and the toolbar title in step with loading, and links keep
 * loading inside the same WebView. Confirming records agreement through CloudSignLog. When the
 * reply is true, it opens ManageCloudSignActivity for CloudSignCommonwork.userAccount and closes
 * this screen.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelin.framework.base.LoadingCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.shifeng.los.R;

public class CloudSignProtocalActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Shared by both WebView callbacks: progress updates set its value, page start shows it and
     * page finish hides it.
     */
    private ContentLoadingProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sign_protocal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().show();
        // The inflated actionbar_view2 fills the whole bar, and DISPLAY_SHOW_CUSTOM alone drops
        // the default title and home views, so back button and title come from that custom view.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view2, null);
        this.getSupportActionBar().setCustomView(view, params);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        AlwaysMarqueeTextView titleView = this.findViewById(R.id.actionbar_title);
        WebView webView = this.findViewById(R.id.webview);
        progressBar = this.findViewById(R.id.progressbar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own document title replaces the toolbar text each time one is
                // received.
                titleView.setText(title);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing links to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Loading starts only after both clients are set, so the first page already drives the
        // progress bar and title.
        webView.loadUrl(this.getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.confirm:
                CloudSignLog.agreeProtocol(new LoadingCallback<Boolean>(this, getString(R.string.loading)) {
                    @Override
                    protected void onResult(Boolean agreed) {
                        // A false reply leaves the user on this page with nothing more shown.
                        if (agreed) {
                            startActivity(new Intent(getApplicationContext(), ManageCloudSignActivity.class).putExtra("msspID", CloudSignCommonwork.userAccount));
                            finishActivity();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
