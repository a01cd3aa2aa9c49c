/*
 * Handles page events for an XBHybridWebView. It reports page start, finish and main-page errors
 * to the view through onMessage with the codes 400, 401 and 402, hands mailto and tel links to
 * other apps, and asks the user whether to continue on SSL errors. The view passed to each
 * callback is cast to XBHybridWebView, so this client must only be set on that view type. An
 * optional WebViewErrorListener is told of every load error.
 */
package com.alibaba.mobileim.extra.xblink.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.sdk.android.R;
import com.alibaba.util.IMLanguageUtil;

public class HybridWebViewClient extends WebViewClient {
    private static final String TAG = "HybridWebViewClient";

    /**
     * Reset on each page start and set once a requested URL ending in ".manifest" is seen during
     * that page.
     */
    private boolean isAppcacheEnabled = false;
    protected Context mContext;
    protected String currentUrl = null;
    private WebViewErrorListener mWebViewErrorListener;

    public HybridWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WxLog.v(TAG, "Page start: " + url);
        isAppcacheEnabled = false;
        // Holds the URL of the latest started page for subclasses, since the field is protected.
        currentUrl = url;

        ((XBHybridWebView) view).onMessage(400, null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WxLog.v(TAG, "Page finish: " + url);
        Log.e(TAG, "Page finish: " + url);

        // 页面加载完成，发送消息
        ((XBHybridWebView) view).onMessage(401, null);
        IMLanguageUtil.changeLanguageIfChanged(mContext);
    }

    @Override
    public void onReceivedError(WebView view,
                                int errorCode,
                                String description,
                                String failingUrl) {
        WxLog.v(TAG, "Receive error, code: " + errorCode + "; desc: " + description + "; url: " + failingUrl);

        // Only a failure of the page itself, or one before the view has a URL, sends the error
        // message; failing subresources with another URL do not, while the listener below is told
        // of every error.
        String viewurl = view.getUrl();
        if (viewurl == null || viewurl.equals(failingUrl))
            ((XBHybridWebView) view).onMessage(402, failingUrl);
        
        if(mWebViewErrorListener != null)
        	mWebViewErrorListener.onReceivedError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WxLog.v(TAG, "shouldOverrideUrlLoading: " + url);
        // These schemes open an outside app with FLAG_ACTIVITY_NEW_TASK, which a non-Activity
        // context requires. Returning true stops the WebView from loading them even when no app
        // can handle them. All other URLs return false and load normally.
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException ex) {
                WxLog.e(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
            }

            return true;
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WxLog.v(TAG, "Intercept Request start, " + url);
        if (!isAppcacheEnabled && url.endsWith(".manifest"))
            isAppcacheEnabled = true;

        return super.shouldInterceptRequest(view, url);
    }
    
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
    	WxLog.w(TAG, "Receive ssl error: " + error.getPrimaryError());
    	
    	// The prompt needs an Activity context to show a dialog; otherwise WebViewClient's default
    	// handling of the error applies.
    	if(mContext instanceof Activity) {
    		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext, 1000, null, null);
    		builder.setTitle(mContext.getString(R.string.aliwx_warm));
    		builder.setMessage(mContext.getString(R.string.aliwx_distrust_certificate));
    		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(handler != null) {
						handler.proceed();
					}
					dialog.dismiss();	
				}
			});
    		// Cancel and backing out both cancel the load and send the view the same code 402 that
    		// a page error sends.
    		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    if(handler != null) {
				    	handler.cancel();
				    }
					dialog.dismiss();
					((XBHybridWebView) view).onMessage(402, null);
				}
			});
    		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(handler != null) {
				    	handler.cancel();
				    }
					dialog.dismiss();
					((XBHybridWebView) view).onMessage(402, null);	
				}
			});
    		builder.create();
    		builder.show();
    	}else {
    		super.onReceivedSslError(view, handler, error);
    	}
    }

    /**
     * 
     * 设置WebView加载错误监听
     */
	public void setWebViewErrorListener(
			WebViewErrorListener webViewErrorListener) {
		mWebViewErrorListener = webViewErrorListener;
	}


	public interface WebViewErrorListener{
		public void onReceivedError();
		
	}
	}
