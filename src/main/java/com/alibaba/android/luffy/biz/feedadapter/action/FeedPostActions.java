/*
 * Lists the actions a feed item can request on a post; FeedPostActionPresenter implements them and
 * reports outcomes through FeedPostCallback.
 */
package com.alibaba.android.luffy.biz.feedadapter.action;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

public interface FeedPostActions {
    void deletePost(FeedPostBean bean);

    void likeDelete(FeedPostBean bean);

    void shieldPost(FeedPostBean bean);

    void likePost(FeedPostBean bean, String mood);

    void requestAddFriend(FeedPostBean bean);

    void subscribeAoi(FeedPostBean bean);
}
