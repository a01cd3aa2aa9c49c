/*
 * Declares what a feed list controller offers its host: load-more and loading flags, foreground,
 * resume and pause handling, starting, stopping and resetting the current video and its mute
 * state, replacing, appending and reading the post list, finding a post's adapter index by id,
 * scrolling to a holder's post, and reacting to scroll-state changes and idle scrolling.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

public interface FeedListController {
    boolean isLoadMoreFinished();

    void setLoading(boolean loading);

    void setForeground(boolean foreground);

    void resetCurrentVideo();

    void onResume();

    void startCurrentVideo();

    void setLoadMoreFinished(boolean loadMoreFinished);

    void stopCurrentVideo();

    void onPause();

    void setUserRefreshedData(boolean userRefreshedData);

    void resetMuteState(boolean mute);

    void destroy();

    void refreshList(List<FeedPostBean> posts);

    List<FeedPostBean> getList();

    void setLoadingMore(boolean loadingMore);

    int getItemCount();

    void scrollPostTo(RecyclerView.ViewHolder holder, int action);

    int indexInAdapter(long postId);

    void increment(List<FeedPostBean> postBeans);

    void onScrollStateChanged(int newState);

    void doWhenIDLE(RecyclerView recyclerView);
}
