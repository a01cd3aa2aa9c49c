/*
 * Contract the feed screen view offers to the code driving it. It covers feed video playback,
 * scrolling to posts, refresh and load-more, badges, AOI labels, the camera guide, foreground
 * state and back-press handling. onBackPressed returns a boolean so the caller can tell whether
 * the view consumed the press.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.view.View;
import android.widget.ListView;

import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.home.aoilabel.AoiLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;

import java.util.List;

public interface FeedView {

    /**
     * Display mode values, default and detail. No member here takes or returns a mode, so where
     * they are used lies outside this contract.
     */
    int MODE_DEFAULT = 0;

    int MODE_DETAIL = 1;

    /**
     * Registers the callback the view reports feed actions to.
     */
    void setFeedActionCallback(FeedListener callback);

    void resetAoiLabel(List<AoiIndexBean> contents);

    void updateBadgeStates(BadgeModel badges);

    void stopFeedPlay();

    View getViewFor(int type, long postId);

    boolean hasBadge();

    void setFromLogin(boolean isFromLogin);

    boolean onBackPressed();

    void setCameraGuideVisiable(int visibility);

    void resetMuteState(boolean isMuted);

    void onResumeWhenShowFeed();

    void smoothScrollToTopAndRefresh(boolean refreshEvenTop);

    void startCurrentVideo();

    void scrollPostTo(long postId, int position);

    void updateFaceMessage();

    boolean showLiveInDetailView();

    ListView getPublishListView();

    void setForeground(boolean isForeground);

    void refreshLocation();

    boolean isLoadMoreFinished();

    void onLoadMore();

    FeedRecycleViewAdapter getAdapter();

    void autoRefresh();

    void scrollToPost(int type, long postId);

    void refreshFenceFeedsAfterLocating();

    void resetCurrentAoi(AoiLabelBean bean);

    boolean isShowCameraGuide();
}
