/*
 * Carries a page of similar posts back to SimilarFeedPresenter with the offset it was requested
 * at, so offset 0 can be told apart from a later page.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.RainbowDataRouter;

import java.util.List;

public final class SimilarFeedCallback implements RainbowDataRouter.LoadCallback {
    public final SimilarFeedPresenter presenter;
    public final long offset;

    public SimilarFeedCallback(SimilarFeedPresenter presenter, final long offset) {
        this.presenter = presenter;
        this.offset = offset;
    }

    @Override
    public final void onApiLoaded(String errorCode, Object model) {
        // The model is cast to a raw List; a non-list model throws ClassCastException.
        presenter.onSimilarFeedLoaded(offset,errorCode, (List) model);
    }
}
