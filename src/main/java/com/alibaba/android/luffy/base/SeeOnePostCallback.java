/*
 * Adapts a data-router load callback to a post detail activity. It keeps the view, completion
 * runnable and flag given at construction. When the API result arrives, it forwards them with the
 * URL and the result to handlePostDetailResult.
 */
package com.alibaba.android.luffy.base;

import android.view.View;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;

public final class SeeOnePostCallback implements RainbowDataRouter.LoadCallback {
    public final BasePostDetailActivity target;

    public final View view;

    public final Runnable onDone;

    public final boolean flag;

    public SeeOnePostCallback(BasePostDetailActivity target, View view, Runnable onDone, boolean flag) {
        this.target = target;
        this.view = view;
        this.onDone = onDone;
        this.flag = flag;
    }

    @Override
    public final void onApiLoaded(String url, Object object) {
        // The cast is unchecked, so any other result type throws ClassCastException here.
        target.handlePostDetailResult(view, onDone, flag, url, (CommunityPostSeeOnePostVO) object);
    }
}
