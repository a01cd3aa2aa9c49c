/*
 * Shows a centered, non-cancelable dialog with the privacy policy page in a WebView and accept and
 * refuse buttons. The Builder collects a listener and a URL before build; onCreateView loads the
 * URL and wires the buttons, which dismiss the dialog and then call onButtonClick or
 * onRefuseButtonClick. Link clicks inside the WebView are intercepted: one fixed address is opened
 * with ACTION_VIEW outside the dialog, and any other link loads in the WebView itself.
 */
package com.alibaba.android.luffy.biz.account.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.web.LollipopFixedWebView;
import com.alibaba.android.luffy.commons.ButtonClickListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class PrivacyPolicyDialog extends BaseDialog {

    private static final String TAG = "PrivacyPolicyDialog";

    /**
     * Accepting is reported through onButtonClick, inherited from ButtonClickListener; refusing is
     * reported through onRefuseButtonClick.
     */
    public interface PrivacyPolicyListener extends ButtonClickListener {
        void onRefuseButtonClick();
    }

    public PrivacyPolicyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder {
        private PrivacyPolicyListener listener;

        /**
         * When empty or null, loadWebView loads nothing and the WebView stays blank.
         */
        private String policyUrl;

        public Builder(Context context) {
            super(context);
        }

        public PrivacyPolicyDialog.Builder setListener(PrivacyPolicyListener listener) {
            this.listener = listener;
            return this;
        }

        public PrivacyPolicyDialog.Builder setPolicyUrl(String url) {
            this.policyUrl = url;
            return this;
        }

        @Override
        public PrivacyPolicyDialog build() {
            return (PrivacyPolicyDialog) super.build();
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_privacy_policy;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new PrivacyPolicyDialog(context, R.style.RBDialog);
        }

        @Override
        public int getMarginStart() {
            return DisplayUtils.dp2px(40.0F);
        }

        @Override
        public int getMarginEnd() {
            return DisplayUtils.dp2px(40.0F);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View root) {
            super.onCreateView(dialog, root);
            if (root == null) {
                return;
            }

            LollipopFixedWebView webView = root.findViewById(R.id.privacy_policy_webview);
            TextView policyButton = root.findViewById(R.id.tv_privacy_policy_button);
            TextView refuseButton = root.findViewById(R.id.tv_privacy_policy_refuse_button);

            loadWebView(webView);

            // Without a listener both buttons do nothing and the dialog stays open; with one, the
            // dialog is dismissed before the callback runs.
            policyButton.setOnClickListener(v -> {
                if (listener != null) {
                    dialog.dismiss();
                    listener.onButtonClick();
                }
            });

            refuseButton.setOnClickListener(v -> {
                if (listener != null) {
                    dialog.dismiss();
                    listener.onRefuseButtonClick();
                }
            });


        }

        /**
         * Wide viewport plus overview mode fit the page to the view width. JavaScript, file access
         * and DOM storage are enabled. Mixed content is allowed only on API 21 and up, where the
         * setting exists.
         */
        private void loadWebView(WebView webView) {
            if (webView == null) {
                return;
            }

            webView.setWebChromeClient(new WebChromeClient());
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            if (!TextUtils.isEmpty(policyUrl)) {
                webView.loadUrl(policyUrl);
            }

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (TextUtils.isEmpty(url)) {
                        return false;
                    }
                    if (ActivityStack.getInstance().getTopActivity() == null) {
                        return false;
                    }

                    try {
                        if ("https://files.example/h5/about/privacy.html".equals(url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            // 从 Application 启动 Activity 需要 NEW_TASK
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RBApplication.getInstance().startActivity(intent);
                            return true;
                        }
                    }catch (Throwable e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            });
        }
    }
}
