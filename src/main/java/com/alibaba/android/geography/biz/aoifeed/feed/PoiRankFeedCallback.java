package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.RainbowDataRouter;

import java.util.List;

/**
 * Carries the request's offset and sortType to the result, so the presenter can tell a first page
 * from a later one.
 */
public final class PoiRankFeedCallback implements RainbowDataRouter.LoadCallback {
    public final PoiFeedPresenter presenter;
    public final long offset;
    public final int sortType;

    public PoiRankFeedCallback(PoiFeedPresenter presenter, final long offset,final  int sortType) {
        this.presenter = presenter;
        this.offset = offset;
        this.sortType = sortType;
    }

    @Override
    public final void onApiLoaded(String errorCode, Object model) {
        // The API result is cast to a List for the rank-ordered handler.
        presenter.onRankDescFeedLoaded(offset,sortType,errorCode, (List) model);
    }
}
