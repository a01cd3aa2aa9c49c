/*
 * Hands a time-sorted feed load's result back to the presenter, with the offset and sort type
 * captured at request time so the presenter knows which page and order it belongs to.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.RainbowDataRouter;

import java.util.List;

public final class TopicTimeCallback implements RainbowDataRouter.LoadCallback {
    public final TopicFeedPresenter presenter;
    public final long offset;
    public final int sortType;

    public TopicTimeCallback(TopicFeedPresenter presenter, final long offset, final int sortType) {
        this.presenter = presenter;
        this.offset = offset;
        this.sortType = sortType;
    }

    @Override
    public final void onApiLoaded(String errorCode, Object model) {
        // Same contract as the rank callback, but it goes to onTimeFeedLoaded, and the model must
        // be a List or null.
        presenter.onTimeFeedLoaded(offset, sortType, errorCode, (List) model);
    }
}
