/*
 * Mirrors WebView load progress onto a given progress bar, hides the bar once loading reaches 100,
 * then passes each update on to HybridWebChromeClient.
 */
package com.alibaba.mobileim.extra.xblink.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 *
 * 增加WebView进度条显示
 *
 */
public class CustomWebChromeClient extends HybridWebChromeClient {

    private ProgressBar progressbar;

    public CustomWebChromeClient(Activity activity,ProgressBar progressbar) {
        super(activity);
        this.progressbar = progressbar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(progressbar!=null){
         progressbar.setProgress(newProgress);
         // This class only hides the bar; making it visible for a later load is left to whoever
         // owns it.
         if(newProgress==100){
             progressbar.setVisibility(View.GONE);
         }
        }
        super.onProgressChanged(view, newProgress);
    }
}
