/*
 * Forwards feed-item actions on a post (add friend, like, unlike, delete) to UserOperateUtils. It
 * relays each callback outcome to the attached IFeedItemView together with the same PostBean, so
 * the view knows which item to update. The view is the only shared state: set it with
 * setFeedItemView, because results that arrive while it is null are dropped.
 */
package com.alibaba.android.luffy.biz.feedadapter.presenter;

import com.alibaba.android.luffy.biz.feedadapter.utils.UserOperateUtils;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

/**
 * 动态Presenter实现类
 *
 */
public class FeedItemPresenter implements IFeedItemPresenter {
    /**
     * Null until setFeedItemView is called; every callback checks it before use.
     */
    private IFeedItemView mView;

    public void setFeedItemView(IFeedItemView view) {
        this.mView = view;
    }

    @Override
    public void requestAddFriend(final PostBean bean) {
        // The request targets the post's sender. Of the callback's uid, success and msg, only the
        // success flag reaches the view.
        UserOperateUtils.addFriend(bean.getSenderId(), new UserOperateUtils.AddFriendCallback() {
            @Override
            public void addFriend(long uid, boolean success, String msg) {
                if (mView != null) {
                    mView.addFriend(bean, success);
                }

            }
        });
    }

    @Override
    public void likePost(final PostBean bean) {
        // Unlike the other actions, msg and eventName from the callback are passed to the view
        // unchanged.
        UserOperateUtils.likePost(bean.getPostId(), new UserOperateUtils.LikePostCallback() {
            @Override
            public void likePost(long postId, boolean success, String msg, String eventName) {
                if (mView != null) {
                    mView.likePost(bean, success, msg, eventName);
                }
            }
        });
    }

    @Override
    public void likeDelete(final PostBean bean) {
        UserOperateUtils.deleteLike(bean.getPostId(), new UserOperateUtils.DeleteLikePostCallback() {
            @Override
            public void deleteLike(long postId, boolean success) {
                if (mView != null) {
                    mView.deleteLike(bean, success);
                }
            }
        });
    }

    @Override
    public void deletePost(final PostBean bean) {
        UserOperateUtils.deletePost(bean.getPostId(), new UserOperateUtils.DeletePostCallback() {
            @Override
            public void deletePost(long postId, boolean success) {
                if (mView != null) {
                    mView.deletePost(bean, success);
                }
            }
        });
    }
}
