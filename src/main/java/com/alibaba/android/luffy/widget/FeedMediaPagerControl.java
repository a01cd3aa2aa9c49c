/*
 * Interface for the post media preview pager. Callers feed it post lists and load-more state, move
 * and query the current item, and toggle mute, visibility and layout. They also forward lifecycle
 * and back-press events to it. Face detection is requested through detectFace and checked through
 * hasDetected for a given MediaData.
 */
package com.alibaba.android.luffy.widget;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

/**
 * 帖子媒体预览界面的各个控制点
 */

public interface FeedMediaPagerControl {

    void setLoadMoreFinished(boolean isFinished);

    void notifyDataSetChanged(List<FeedPostBean> feedPostBeen, boolean loadMoreHasData);

    void setMute(boolean isMute);

    void setEnableLoadMore(boolean enable);

    void setCurrentItem(int position, boolean isUserInput);

    void setVisibility(int visibility);

    /**
     * One show overload takes a post list with a start position, total count, load-more flag and a
     * start runnable. The other takes a single post; both take the origin view.
     */
    void show(final List<FeedPostBean> postBeen, final View originView, final int currentPosition,
                     int totalCount, boolean needLoadMore, final Runnable startListener);

    void show(FeedPostBean feedPostBean, final View originView);

    /**
     * The runnable is passed as an end listener, which the name ties to the end of the hide
     * animation.
     */
    void animateHideThenExecute(float endTranslation, final Runnable endListener);

    void setStableOriginPosition();

    void setUTPageTag(String tag);

    void setMediaActionCallback(FeedMediaPagerContainer.MediaActionCallback callback);

    void detectFace(MediaData mediaData);

    void updatePostMarkPoiView(boolean post);

    void setLayoutParams(ViewGroup.LayoutParams paramsByTag);

    void reverseFaceViewShowState(Object tag);

    void playCompilations(View otherView, long templateId);

    void setShowLiveIcon(boolean isShow);

    void onDestroy();

    void onResume();

    void onPause();

    void showActionView();

    boolean onBackPressed();

    long getCurrentPostId();

    int getCurrentItem();

    boolean hasDetected(MediaData mediaData);

    int getCurrentPosition();
    boolean isLoadMoreFinished();

    int getPostCount();

}
