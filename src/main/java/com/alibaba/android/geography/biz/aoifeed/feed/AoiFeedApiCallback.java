/*
 * Adapts a raw RainbowDataRouter load callback to TopicFeedPresenter.onRankFeedLoaded. It replays
 * the cursor and sort mode fixed at construction, so the presenter can match each response to the
 * request that produced it.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

public final class AoiFeedApiCallback implements com.alibaba.android.luffy.RainbowDataRouter.LoadCallback {
    private final com.alibaba.android.geography.biz.aoifeed.feed.TopicFeedPresenter feedLoader;
    private final long cursor;
    private final int sortMode;

    public AoiFeedApiCallback(
            final com.alibaba.android.geography.biz.aoifeed.feed.TopicFeedPresenter feedLoader,
            final long cursor,
            final int sortMode
    ) {
        this.feedLoader = feedLoader;
        this.cursor = cursor;
        this.sortMode = sortMode;
    }

    @Override
    public final void onApiLoaded(final String code, final Object data) {
        // Unchecked cast: data is assumed to be a List of FeedPostBean, and another type fails
        // only where its elements are read.
        feedLoader.onRankFeedLoaded(cursor, sortMode, code, (java.util.List<com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean>) data);
    }
}
