/*
 * Handles share results for the link-share path of FirstPostShareDialog. Only a successful share
 * has an effect: it records an analytics click on the content detail page.
 */
package com.alibaba.android.luffy.widget.dialog;

import com.alibaba.android.luffy.share.ShareCallback;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

class PostShareCallback implements ShareCallback {

    final FirstPostShareDialog.Builder builder;

    PostShareCallback(FirstPostShareDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCancelShare() {

    }

    @Override
    public void onErrorShare(Throwable error) {

    }

    @Override
    public void onStartShare() {

    }

    @Override
    public void onSuccessShare() {
        AnalyticsTracker.onUTPageClick("Page_LANContentDetail", "shareto_outside");
    }
}
