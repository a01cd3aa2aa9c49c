package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.webkit.WebView;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomOpenH5PageAdvice extends Advice {

    boolean needLogin(Fragment fragment, WebView webView);

    void openH5Page(Fragment fragment, String url, boolean isTaoWebViewUri);
}
