/*
 * Actions a feed item can request on a post, each taking the PostBean it concerns;
 * FeedItemPresenter implements them.
 */
package com.alibaba.android.luffy.biz.feedadapter.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

/**
 * 动态Presenter接口
 *
 */
public interface IFeedItemPresenter {

    void requestAddFriend(PostBean bean);

    void likePost(PostBean bean);

    void likeDelete(PostBean bean);

    void deletePost(PostBean bean);
}
