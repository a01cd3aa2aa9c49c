/*
 * Carries a time-ascending POI page back to its presenter together with the offset and sort type
 * it was requested with, so the presenter can tell a refresh at offset 0 from a later page.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.RainbowDataRouter;

import java.util.List;

public final class PoiAscFeedCallback implements RainbowDataRouter.LoadCallback {
    public final PoiFeedPresenter presenter;
    public final long offset;
    public final int sortType;

    public PoiAscFeedCallback(PoiFeedPresenter presenter, final long offset,final  int sortType) {
        this.presenter = presenter;
        this.offset = offset;
        this.sortType = sortType;
    }

    @Override
    public final void onApiLoaded(String errorCode, Object model) {
        // The model is cast to a raw List; a non-list model throws ClassCastException here.
        presenter.onTimeAscFeedLoaded(offset,sortType,errorCode, (List) model);
    }
}
