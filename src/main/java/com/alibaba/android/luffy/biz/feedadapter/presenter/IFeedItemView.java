/*
 * Receives the outcome of each presenter action with the PostBean it concerned and a success flag;
 * likePost also gets the message and event name.
 */
package com.alibaba.android.luffy.biz.feedadapter.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

/**
 * 动态View接口
 *
 */
public interface IFeedItemView {

    void addFriend(PostBean bean, boolean success);

    void likePost(PostBean bean, boolean success, String msg, String eventName);

    void deleteLike(PostBean bean, boolean success);

    void deletePost(PostBean bean, boolean success);
}
