/*
 * Runs actions on feed posts, such as delete, like, follow, add friend and area subscribe, and
 * reports each outcome to the single FeedPostCallback set through setFeedItemView. Most methods
 * pass the post or sender id to SocialActions and forward its success flag together with the
 * original bean, so the view can tell which item changed. subscribeAoi instead makes its own
 * request with RxJava on the io scheduler and delivers the result on the Android main thread. A
 * result that arrives while no callback is set is dropped.
 */
package com.alibaba.android.luffy.biz.feedadapter.action;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.UserAoiFollowAoiApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowAoiVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPostActionPresenter implements FeedPostActions {
    /**
     * The single receiver for every result; it is null until setFeedItemView is called and is
     * checked when a result arrives, not when the request starts.
     */
    private FeedPostCallback feedItemView;

    /**
     * bean must be non-null, since its post id is read before any request is made.
     */
    @Override
    public void deletePost(final FeedPostBean bean) {

        SocialActions.deletePost(bean.getPostId(), (statusCode, success) -> {
            if (feedItemView != null) {
                feedItemView.deletePost(bean, success);
            }
        });
    }

    /**
     * A null bean returns with no request and no callback.
     */
    public void followUser(final FeedPostBean bean) {
        if (bean == null) {
            return;
        }

        SocialActions.followUser(bean.getSenderId(), (statusCode, success) -> {
            if (feedItemView != null) {
                feedItemView.followFriend(bean, success);
            }
        });
    }

    public void ignoreUserPost(final FeedPostBean bean) {
        if (bean == null) {
            return;
        }

        // The sender id is passed as a decimal string, and the callback reports the original bean
        // rather than the uid it receives.
        SocialActions.ignoreUserPost(Long.toString(bean.getSenderId()), false, new SocialActions.IgnoreUserPostCallback() {

            @Override
            public void ignoreUserPost(String uid, boolean success) {
                if (feedItemView != null) {
                    feedItemView.ignoreUserPost(bean, success);
                }
            }
        });

    }

    @Override
    public void likeDelete(final FeedPostBean bean) {

        SocialActions.deleteLike(bean.getPostId(), (statusCode, success) -> {
            if (feedItemView != null) {
                feedItemView.deleteLike(bean, success);
            }
        });

    }

    /**
     * The callback gets both the emoji that was requested and the singleEmoji and emojiList values
     * that SocialActions returns.
     */
    @Override
    public void likePost(final FeedPostBean bean, final String emoji) {

        SocialActions.likePostWithMood(bean.getPostId(), emoji, (statusCode, success, singleEmoji, emojiList) -> {
            if (feedItemView != null) {
                feedItemView.likePost(bean, emoji, success, singleEmoji, emojiList);
            }
        });

    }

    /**
     * bean.getPost() must be non-null, since the sender name is read from the post.
     */
    @Override
    public void requestAddFriend(final FeedPostBean bean) {

        SocialActions.addFriend(bean.getSenderId(), bean.getPost().getSenderName(), (statusCode, success,
                                                                                     errorCode, errorMessage) -> {
            if (feedItemView != null) {
                feedItemView.addFriend(bean, success);
            }
        });

    }

    public void setFeedItemView(FeedPostCallback feedItemView) {
        this.feedItemView = feedItemView;
    }

    @Override
    public void shieldPost(final FeedPostBean bean) {

        SocialActions.shieldPost(bean.getPostId(), ((statusCode, success) -> {
            if (feedItemView != null) {
                feedItemView.shieldPost(bean, success);
            }
        }));

    }

    /**
     * Returns with no request and no callback when the bean or its post is missing, or the post's
     * aoiId is empty.
     */
    @Override
    public void subscribeAoi(final FeedPostBean bean) {
        if (bean == null || bean.getPost() == null) {
            return;
        }

        final PostModel post = bean.getPost();
        if (TextUtils.isEmpty(post.getAoiId())) {
            return;
        }

        Observable.fromCallable(new Callable<UserAoiFollowAoiVO>() {

            @Override
            public UserAoiFollowAoiVO call() throws Exception {
                // The request parameters are the post's aoiId and aoiName, read on the io thread
                // from the post captured above.
                Map<String, Object> params = new HashMap<>();
                params.put("aoiId", post.getAoiId());
                params.put("aoiName", post.getAoiName());

                UserAoiFollowAoiApi userAoiFollowAoiApi = new UserAoiFollowAoiApi();
                UserAoiFollowAoiVO followAoiVO = (UserAoiFollowAoiVO) ApiRequestProxy.acquireVO(
                        userAoiFollowAoiApi, params, null);
                return followAoiVO;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            // BaseVO.isVOSuccess decides success from the returned value, and the result is
            // reported on the main thread.
            boolean success = BaseVO.isVOSuccess(vo);
            if (feedItemView != null) {
                feedItemView.subscribeAoi(bean, success);
            }
        });
    }
}
