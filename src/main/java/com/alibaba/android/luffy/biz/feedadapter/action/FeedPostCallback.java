/*
 * Receives results from FeedPostActionPresenter: each method gets the bean the action started from
 * plus a success flag, and likePost also gets the requested mood and the emoji values that come
 * back.
 */
package com.alibaba.android.luffy.biz.feedadapter.action;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

public interface FeedPostCallback {
    void deletePost(FeedPostBean bean, boolean success);

    void followFriend(FeedPostBean bean, boolean success);

    void ignoreUserPost(FeedPostBean bean, boolean success);

    void deleteLike(FeedPostBean bean, boolean success);

    void likePost(FeedPostBean bean, String mood, boolean success, String singleEmoji, String emojiList);

    void addFriend(FeedPostBean bean, boolean success);

    void subscribeAoi(FeedPostBean bean, boolean success);

    void shieldPost(FeedPostBean bean, boolean success);
}
