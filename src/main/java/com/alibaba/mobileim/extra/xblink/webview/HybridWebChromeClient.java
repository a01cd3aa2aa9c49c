/*
 * A WebChromeClient that keeps the Activity it was built with, so subclasses can reach it through
 * mActivity.
 */
package com.alibaba.mobileim.extra.xblink.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * 消息H5页面的WebChromeClient，记下所在的Activity
 */
public class HybridWebChromeClient extends WebChromeClient {

    protected Activity mActivity;

    public HybridWebChromeClient(Activity activity) {
        mActivity = activity;
    }
}
