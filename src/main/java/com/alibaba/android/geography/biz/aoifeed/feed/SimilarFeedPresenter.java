/*
 * Loads ranked similar posts for one area and routes each page to a SimilarFeedView, offset 0 to
 * refreshFeed and later offsets to addFeed. The sort type from FeedPresenter is ignored, and the
 * view must be set before the first reply arrives.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import android.text.TextUtils;

import com.alibaba.android.luffy.RainbowDataRouter;

import java.util.List;

public class SimilarFeedPresenter implements FeedPresenter {
    public final int pageSize = 20;
    private String aoiId;

    private SimilarFeedView similarFeedView;
    public SimilarFeedPresenter(String aoiId) {
        this.aoiId = aoiId;
    }

    private void loadSimilarFeed(final long offset) {
        // With no area id nothing is requested and no view callback fires, so the view keeps its
        // current content.
        if (TextUtils.isEmpty(aoiId)){
            return;
        }
        RainbowDataRouter.getSensePostByRankDesc(aoiId, offset, pageSize, new SimilarFeedCallback(this,offset));
    }

    public void onSimilarFeedLoaded(final long offset, String cursor, List feedPostBeans) {
        if (offset == 0){
            // hasMore is always passed as true, whatever the page size.
            similarFeedView.refreshFeed(feedPostBeans,true);
        }else {
            similarFeedView.addFeed(feedPostBeans);
        }
    }

    @Override
    public void loadMoreFeed(long offset, int sortType) {
        loadSimilarFeed(offset);
    }

    @Override
    public void refreshData(int sortType) {
        loadSimilarFeed(0);
    }

    @Override
    public void requestAoiPoiHead() {

    }

    @Override
    public void cancel() {

    }

    public void setSimilarFeedView(SimilarFeedView view){
        this.similarFeedView = view;
    }
}
