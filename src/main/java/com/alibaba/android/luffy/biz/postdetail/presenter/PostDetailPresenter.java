/*
 * Loads a post and its comments through ApiRequestProxy, sends comments and toggles likes, then
 * hands each result to an IPostDetailView. Comment, reply and post requests each run in a Callable
 * on the io scheduler, and their results come back on the Android main thread, where the view is
 * updated. Comment paging shares a cursor, a timestamp fixed at refresh time and an in-flight
 * flag: refreshComments starts again from cursor zero, and loadMoreData continues from the cursor
 * the last successful page returned. The post ID and the view must be set before requests are
 * made; cancel unsubscribes the comment, reply and post requests.
 */
package com.alibaba.android.luffy.biz.postdetail.presenter;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.feedadapter.utils.UserOperateUtils;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.CommentSendApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeOnePostApi;
import com.alibaba.android.rainbow_data_remote.api.community.comment.PostCommentSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentBean;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentSendVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.PostCommentSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class PostDetailPresenter implements IPostDetailPresenter {

    /**
     * Page size sent with every comment page request.
     */
    private final int MAX_SIZE = 20;
    /**
     * Post whose comments are paged and to which sendComment posts; requestPost takes its own ID
     * instead.
     */
    private long mPostID;
    private IPostDetailView mPostDetailView;
    /**
     * Holds the latest comment page request; a newer request overwrites it.
     */
    private Subscription mSubscription;
    /**
     * Holds the latest sendComment request.
     */
    private Subscription mReplySubscription;
    /**
     * Holds the single-post request; requestPost unsubscribes it before starting a new one.
     */
    private Subscription mPostDetailSubscription;
    /**
     * Cursor returned by the last successful page; reset to zero only by refreshComments.
     */
    private long mNextCursor = 0;
    /**
     * Time of the last refresh, sent with every later page so paging stays tied to that moment.
     */
    private long mTimestamp = 0;
    /**
     * True while a comment page request is in flight; refreshComments and loadMoreData do nothing
     * while it is set.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    public PostDetailPresenter() {

    }

    public PostDetailPresenter(long postID) {
        mPostID = postID;
    }

    public void setPostID(long postID) {
        mPostID = postID;
    }

    public void setPostDetailView(IPostDetailView postDetailView) {
        mPostDetailView = postDetailView;
    }

    @Override
    public void refreshComments() {
        // getAndSet claims the flag atomically, so only one caller can start a page request.
        if (!mRequesting.getAndSet(true)) {
            // Zeroing the cursor before the request makes the refresh fetch the first page.
            clear();
            mTimestamp = System.currentTimeMillis();
            request(mPostID, mNextCursor, mTimestamp, true);
        }
    }

    @Override
    public void loadMoreData(int offset) {
        if (!mRequesting.getAndSet(true)) {
            // Takes the later of the caller's offset and the stored cursor, so a page is never
            // requested behind what was already loaded: offset 15 with cursor 20 requests from 20.
            request(mPostID, Math.max(offset, mNextCursor), mTimestamp, false);
        }
    }

    @Override
    public void likePost(final PostBean postBean) {
        UserOperateUtils.likePost(postBean.getPostId(), new UserOperateUtils.LikePostCallback() {
            @Override
            public void likePost(long postId, boolean isMtopSuccess, String errCode, String error) {
                // The like result can arrive after the view has been cleared, so it is dropped
                // then.
                if (mPostDetailView == null) return;
                mPostDetailView.likePost(postBean, isMtopSuccess, errCode, error);
            }
        });
    }

    @Override
    public void likeDelete(final PostBean postBean) {
        UserOperateUtils.deleteLike(postBean.getPostId(), new UserOperateUtils.DeleteLikePostCallback() {
            @Override
            public void deleteLike(long postId, boolean isMtopSuccess) {
                if (mPostDetailView == null) return;
                mPostDetailView.deleteLike(postBean, isMtopSuccess);
            }
        });
    }

    @Override
    public void requestPost(long postID) {
        // Stops an earlier post fetch so its late result cannot overwrite the newer one.
        if (mPostDetailSubscription != null && !mPostDetailSubscription.isUnsubscribed()) {
            mPostDetailSubscription.unsubscribe();
        }
        requestPostByPostID(postID);
    }

    @Override
    public void cancel() {
        // Each subscription is nulled after unsubscribing, so a second cancel skips it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (mReplySubscription != null && !mReplySubscription.isUnsubscribed()) {
            mReplySubscription.unsubscribe();
            mReplySubscription = null;
        }
        if (mPostDetailSubscription != null && !mPostDetailSubscription.isUnsubscribed()) {
            mPostDetailSubscription.unsubscribe();
            mPostDetailSubscription = null;
        }

    }


    /**
     * Lets callers avoid triggering paging while a page is still loading.
     */
    public boolean isRequesting() {
        return mRequesting.get();
    }

    private void clear() {
        mTimestamp = 0;
        mNextCursor = 0;
    }

    /**
     * Builds one comment page request; refresh decides whether the view replaces or appends the
     * list.
     */
    private void request(final long postid, final long cursor, final long timestamp, final boolean refresh) {
        mSubscription = Observable.fromCallable(new Callable<PostCommentSeeByPageVO>() {
            @Override
            public PostCommentSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cursor", Long.toString(cursor));
                params.put("pageSize", Long.toString(MAX_SIZE));
                params.put("postId", Long.toString(postid));
                params.put("timestamp", Long.toString(timestamp));
                PostCommentSeeByPageVO pagevo = (PostCommentSeeByPageVO) ApiRequestProxy.
                        acquireVO(new PostCommentSeeByPageApi(), params, null);
                return pagevo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PostCommentSeeByPageVO>() {
            @Override
            public void call(PostCommentSeeByPageVO postCommentSeeByPageVO) {
                // The view is dereferenced without a null check here and in the other request
                // callbacks, so setPostDetailView must be called first.
                mPostDetailView.dissmissLoad();

                if (postCommentSeeByPageVO != null
                        && postCommentSeeByPageVO.isMtopSuccess()
                        && postCommentSeeByPageVO.isBizSuccess()) {
                    mPostDetailView.dissmissLoad();
                    // A refresh replaces the list; loadMoreData appends to it.
                    if (refresh) {
                        mPostDetailView.refreshComments(postCommentSeeByPageVO.getCommentList());
                    } else {
                        mPostDetailView.addComments(postCommentSeeByPageVO.getCommentList());
                    }
                    // The cursor advances only on success, so a failed page can be requested again
                    // from the same position.
                    mNextCursor = postCommentSeeByPageVO.getNextCursor();
                    mRequesting.set(false);
                } else {
                    // The flag is released on failure too, so later refresh or paging calls are
                    // not blocked.
                    mRequesting.set(false);
                }

            }
        });
    }

    // Appends ten placeholder comments, each one day older than the previous.
    private List<CommentBean> initList(List<CommentBean> list) {
        if (list == null) {
            list = new ArrayList<CommentBean>();
        }
        for (int i = 0; i < 10; i++) {
            CommentBean bean = new CommentBean();
            bean.setGmtCreate(new Date(System.currentTimeMillis() - i * 1000 * 60 * 60 * 24));
            bean.setContent("漫天飘雪");
            list.add(bean);
        }
        return list;
    }

    @Override
    public void sendComment(final String content, final CommentBean replyToBean, final String atId) {
        mReplySubscription = Observable.fromCallable(new Callable<CommentSendVO>() {
            @Override
            public CommentSendVO call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content", content);
                // A reply carries the parent comment's ID; a top-level comment omits
                // fatherCommentId.
                if (replyToBean != null) {
                    params.put("fatherCommentId", Long.toString(replyToBean.getCommentId()));
                }
                // atUsers is sent only when a non-empty mention is given.
                if (!TextUtils.isEmpty(atId)) {
                    params.put("atUsers", atId);
                }
                // Uses the stored post ID, so the constructor or setPostID must have set it.
                params.put("postId", Long.toString(mPostID));

                CommentSendVO commentSend = (CommentSendVO) ApiRequestProxy.
                        acquireVO(new CommentSendApi(), params, null);
                return commentSend;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentSendVO>() {
            @Override
            public void call(CommentSendVO commentSendVO) {
                LogUtils.i("qin", "PostDetail comment " + commentSendVO);

                boolean result = false;
                // Success needs both the transport flag and the business flag; a null result
                // counts as failure.
                if (commentSendVO != null
                        && commentSendVO.isMtopSuccess()
                        && commentSendVO.isBizSuccess()) {
                    result = true;
                }
                if (result) {
                    mPostDetailView.sendComment(content, commentSendVO.getCommentId(), result, commentSendVO.getErrorCode(), commentSendVO.getErrorMsg());
                } else {
                    // On failure the view gets -1 as the comment ID, and empty strings for the
                    // error fields when no result object came back.
                    mPostDetailView.sendComment(content, -1, result, commentSendVO == null ? "" : commentSendVO.getErrorCode(), commentSendVO == null ? "" : commentSendVO.getErrorMsg());
                }
            }
        });

    }

    private void requestPostByPostID(final long postID) {
        mPostDetailSubscription = Observable.fromCallable(new Callable<CommunityPostSeeOnePostVO>() {
            @Override
            public CommunityPostSeeOnePostVO call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                params.put("postId", Long.toString(postID));
                CommunityPostSeeOnePostVO pagevo = (CommunityPostSeeOnePostVO) ApiRequestProxy.
                        acquireVO(new CommunityPostSeeOnePostApi(), params, null);
                return pagevo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityPostSeeOnePostVO>() {
            @Override
            public void call(CommunityPostSeeOnePostVO communityPostSeeOnePostVO) {
                // Any failure, including a null result, reaches the view as a null post.
                if (communityPostSeeOnePostVO != null
                        && communityPostSeeOnePostVO.isMtopSuccess()
                        && communityPostSeeOnePostVO.isBizSuccess()) {
                    mPostDetailView.showPostDetail(communityPostSeeOnePostVO.getPost());
                } else {
                    mPostDetailView.showPostDetail(null);
                }
            }
        });
    }
}
