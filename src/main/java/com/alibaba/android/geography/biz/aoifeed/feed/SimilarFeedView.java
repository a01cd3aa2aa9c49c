/*
 * Callbacks through which SimilarFeedPresenter shows a first page of posts or appends later pages.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

public interface SimilarFeedView {

    void addFeed(List<FeedPostBean> feeds);

    void refreshFeed(List<FeedPostBean> feeds, boolean hasMore);
}
