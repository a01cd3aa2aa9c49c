/*
 * Callback contract for the feed list. It covers loading more at the bottom; taps on comment,
 * score, content and clock-in play; changes in overall list status; and notice that the feeds
 * changed.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.view.View;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

public interface FeedListener {
    //底部在加载更多
    void onMoreFeedLoaded();

    void onCommentClicked(long feedId, int pos, String account, String permission);

    void onScoreClicked(long feedId);

    void onFeedContentClicked(View feedItemView, List<FeedPostBean> feedPostBeanList, int pos, int type);

    void onClockinPlayClicked(View feedItemView, FeedPostBean feedPostBean);

    //整个列表界面的状态发生了变化
    void onFeedRefreshed(int feedStatus);

    void notifyFeedsChanged();
}
