/*
 * Callbacks through which TopicFeedPresenter shows topic post pages per sort order and the topic
 * header, which is null when the header request fails.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

public interface TopicFeedView {

    void addFeed(final int sortType,List<FeedPostBean> feeds);

    void refreshFeed(final int sortType,List<FeedPostBean> feeds,boolean hasMore);

    void onTopicHeaderCompleted(final PostTopicBean spotHeaderBean);

}
