/*
 * A WebView that takes page-state notices as (what, obj) pairs through onMessage, and holds an
 * optional callback for opening further H5 pages. Only PAGE_ERROR has an effect here: it logs obj
 * as the failing url under the class tag, while PAGE_STARTED, PAGE_FINISHED and any other code are
 * ignored. The callback is only stored and returned, so it is null until setOpenH5PageCallback is
 * called.
 */
package com.alibaba.mobileim.extra.xblink.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * 消息中展示H5内容的WebView；HybridWebViewClient把页面状态以消息的形式交给它
 */
public class XBHybridWebView extends WebView {
    private static final String TAG = "XBHybridWebView";

    /** 页面开始加载 */
    public static final int PAGE_STARTED = 400;
    /** 页面加载完成 */
    public static final int PAGE_FINISHED = 401;
    /** 页面加载出错，obj为出错的url */
    public static final int PAGE_ERROR = 402;

    private OpenH5PageCallback mOpenH5PageCallback;

    public XBHybridWebView(Context context) {
        super(context);
    }

    public XBHybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XBHybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * obj is only joined into the log line by string concatenation, so a null url logs as "null".
     */
    public void onMessage(int what, Object obj) {
        if (what == PAGE_ERROR) {
            WxLog.w(TAG, "page error: " + obj);
        }
    }

    public void setOpenH5PageCallback(OpenH5PageCallback callback) {
        mOpenH5PageCallback = callback;
    }

    public OpenH5PageCallback getOpenH5PageCallback() {
        return mOpenH5PageCallback;
    }

    /**
     * 页面要打开新的H5页面时由使用方处理
     */
    public interface OpenH5PageCallback {

        void openH5Page(Context context, String url, boolean needTitle);

        boolean needLogin(Context context, WebView webview);
    }
}
