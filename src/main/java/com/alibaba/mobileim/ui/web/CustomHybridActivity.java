/*
 * Shows one web page in a full-screen WebView, with the title and address read from the launching
 * intent. The back key steps through the page history before it leaves the activity. The WebView
 * is destroyed with the activity.
 */
package com.alibaba.mobileim.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The kit's web page: shows the page of "EXTRA_URL" under the title "EXTRA_TITLE".
 */
public class CustomHybridActivity extends Activity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // An empty or missing title keeps the activity's default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        mWebView = new WebView(this);
        // Setting a WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while the history allows it, and only then closes the
        // activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so it is released while the activity
        // still exists.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
