/*
 * Runs the post detail screen's network requests and hands each result to the PostDetailView given
 * to setPostDetailView. Each request builds a parameter map and calls ApiRequestProxy.acquireVO on
 * an RxJava io thread. Its reply is handled on the Android main thread, where a null reply or a
 * failed mtop or business flag counts as failure. Comment, score and story loads each have an
 * AtomicBoolean that blocks a second load of that kind until the first reply is handled.
 * Subscriptions are kept in fields so cancel() can stop pending work, and comment, score and send
 * requests all read the shared postId.
 */
package com.alibaba.android.luffy.biz.postdetail.x;

import android.view.View;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.CommentSendApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeOnePostApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetShareStoryUrlApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetStoryPostListApi;
import com.alibaba.android.rainbow_data_remote.api.community.RefreshPostScoreApi;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.api.community.comment.PostCommentSeeByMultiLevelApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentSendVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.PostCommentSeeByMultiLevelVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.RefreshPostScoreVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.GetShareStoryUrlVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.GetStoryPostListVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PostDetailPresenterImpl implements PostDetailPresenter {

    /**
     * Sent as the limit for score and story-post requests; comment loads send no limit.
     */
    public final static int PAGE_SIZE = 20;

    /**
     * Each Subscription field holds the latest request of its kind so cancel() can unsubscribe it;
     * starting a new request overwrites the field.
     */
    private Subscription commentSubscription;
    private Subscription postSubscription;
    private Subscription sendSubscription;
    /**
     * Post whose comments and scores are loaded and which sent comments go to. Set by the
     * one-argument constructor or setPostID; it stays 0 when neither ran.
     */
    private long postId;

    private Subscription scoreSubscription;
    private Subscription storySubscription;

    /**
     * Receives results; it must be set through setPostDetailView before replies arrive, since most
     * handlers call it without a null check.
     */
    private PostDetailView postDetailView;

    /**
     * Each flag is set true when a load starts and back to false in its result handler, so
     * getAndSet(true) returning true means a load is already running and the new call is dropped.
     */
    private AtomicBoolean commentLoading = new AtomicBoolean(false);
    private AtomicBoolean scoreLoading = new AtomicBoolean(false);
    private AtomicBoolean storyLoading = new AtomicBoolean(false);

    public PostDetailPresenterImpl(long postId) {
        this.postId = postId;
    }

    /**
     * Leaves postId at 0; call setPostID before requesting comments or scores.
     */
    public PostDetailPresenterImpl() {}

    @Override
    public void refreshComments() {
        // Refresh and paging share this flag, so a refresh is dropped while any comment load is
        // pending.
        if (commentLoading.getAndSet(true)) {
            return;
        }

        // Cursor 0 and parent id 0 ask for the first page; backTop true is handed to the view
        // along with the result.
        loadComments(true, 0, 0);

    }

    @Override
    public void loadMoreComments(long cursor, long parentId) {
        if (commentLoading.getAndSet(true)) {
            return;
        }

        // cursor and parentId go to the server unchanged; the view gets backTop false and the same
        // parentId with the result.
        loadComments(false, cursor, parentId);
    }

    @Override
    public void sendComment(final String content, final long contentId, final long parentId, final boolean inPrivate) {
        // No flag guards sending, so repeated sends all run, and only the last one is kept for
        // cancel().
        sendSubscription = Observable.fromCallable(new Callable<CommentSendVO>() {
            @Override
            public CommentSendVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                // The server's parentId is the contentId argument and its replyToId is the
                // parentId argument. The view receives them in that same order as its parentId and
                // replyToId.
                params.put("parentId", Long.toString(contentId));
                params.put("replyToId", String.valueOf(parentId));
                params.put("postId", Long.toString(postId));
                params.put("inPrivate", inPrivate ? "1" : "0");
                return (CommentSendVO) ApiRequestProxy.acquireVO(new CommentSendApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<CommentSendVO>() {
            @Override
            public void call(CommentSendVO vo) {
                LogUtils.i("kestrel", "PostDetail comment " + String.valueOf(vo));
                // Success needs a reply plus both the mtop and business flags. On failure the view
                // gets comment id -1, and empty error strings when the reply is null.
                boolean success = (vo != null && vo.isMtopSuccess() && vo.isBizSuccess());
                if (success) {
                    postDetailView.sendComment(content, vo.getCommentId(), contentId, parentId, success, vo.getErrorCode(), vo.getErrorMsg(), inPrivate);
                } else {
                    postDetailView.sendComment(content, -1, contentId, parentId, false, vo == null ? "" : vo.getErrorCode(), vo == null ? "" : vo.getErrorMsg(), inPrivate);
                }
            }
        });
    }

    @Override
    public void likePost(final FeedPostBean bean, final String mood) {
        // SocialActions makes the request; the callback only forwards the result, and skips it
        // when no view is set.
        SocialActions.likePostWithMood(bean.getPostId(), mood, (postId, likeSuccess, errorCode, errorMsg) -> {
            if (postDetailView != null) {
                postDetailView.likePost(bean, mood, likeSuccess, errorCode, errorMsg);
            }
        });
    }

    @Override
    public void likeDelete(final FeedPostBean bean) {
        SocialActions.deleteLike(bean.getPostId(), (postId, success) -> {
            if (postDetailView != null) {
                postDetailView.deleteLike(bean, success);
            }
        });
    }

    @Override
    public void requestPost(long postId) {
        // Drops any pending post fetch first, so an older reply cannot reach the view after the
        // newer request starts.
        if (postSubscription != null && !postSubscription.isUnsubscribed()) {
            postSubscription.unsubscribe();
        }
        // The id given here is used only for this fetch; the postId field used by comment and
        // score requests is not changed.
        loadPost(postId);
    }

    @Override
    public void loadMoreScores(long gmtCreate) {
        // Shares the score flag with refreshScores, so a page load is dropped while a refresh is
        // pending, and the other way round.
        if (scoreLoading.getAndSet(true)) {
            return;
        }
        loadMoreScoreList(gmtCreate);
    }

    @Override
    public void refreshScores() {
        if (scoreLoading.getAndSet(true)) {
            return;
        }
        refreshScoreList();

    }

    /**
     * The second argument goes on as the parent id of both the request and the
     * LikeCommentCallback, which passes it back to likeCommentResult.
     */
    public void likeComment(long commentId, long postId) {
        RainbowDataRouter.likeComment(commentId, postId, new LikeCommentCallback(this, commentId, postId));
    }

    /**
     * requestURL is not passed on; the view gets the ids the request was made with and the reply
     * as it came, to judge success itself.
     */
    public void likeCommentResult(long commentId, long postId, String requestURL, CommunityLikeCommentVO vo) {
        if(postDetailView != null)
            postDetailView.likeComment(commentId, postId, vo);
    }

    public void disLikeComment(long commentId, long postId) {
        RainbowDataRouter.disLikeComment(commentId, postId, new DislikeCommentCallback(this, commentId, postId));
    }

    public void disLikeCommentResult(long commentId, long postId, String requestURL, CommunityDislikeCommentVO vo) {
        if(postDetailView != null)
            postDetailView.disLikeComment(commentId, postId, vo);
    }

    @Override
    public void cancel() {
        // Each subscription is unsubscribed only while still live, then cleared. The loading flags
        // are left unchanged, so a kind whose load was cut off here stays marked as loading.
        if(commentSubscription != null && !commentSubscription.isUnsubscribed()){
            commentSubscription.unsubscribe();
            commentSubscription = null;
        }

        if(sendSubscription != null && !sendSubscription.isUnsubscribed()){
            sendSubscription.unsubscribe();
            sendSubscription = null;
        }

        if(postSubscription != null && !postSubscription.isUnsubscribed()){
            postSubscription.unsubscribe();
            postSubscription = null;
        }

        if(scoreSubscription != null && !scoreSubscription.isUnsubscribed()){
            scoreSubscription.unsubscribe();
            scoreSubscription = null;
        }

        if(storySubscription != null && !storySubscription.isUnsubscribed()){
            storySubscription.unsubscribe();
            storySubscription = null;
        }
    }

    private void loadMoreScoreList(final long gmtCreate ){
        scoreSubscription = Observable.fromCallable(new Callable<ScoreSeeByPageVO>() {
            @Override
            public ScoreSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // A gmtCreate of 0 leaves out gmtModified, so the server gets only limit and
                // postId; any other value is sent as its decimal string.
                if(gmtCreate != 0)
                    params.put("gmtModified", Long.toString(gmtCreate));
                params.put("limit", Integer.toString(PAGE_SIZE));
                params.put("postId", Long.toString(postId));
                return (ScoreSeeByPageVO) ApiRequestProxy.acquireVO(new ScoreSeeByPageApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ScoreSeeByPageVO>() {
                    @Override
                    public void call(ScoreSeeByPageVO vo) {
                        // The flag is cleared on both paths; a failed page is dropped without
                        // telling the view.
                        if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                            scoreLoading.set(false);
                            return;
                        }
                        scoreLoading.set(false);
                        if(postDetailView != null) {
                            postDetailView.loadMoreList(vo.getList());
                        }
                    }
                });
    }

    private void refreshScoreList(){
        // Unlike the paged call, this uses RefreshPostScoreApi with only limit and postId, and
        // hands the view one score bean rather than a list.
        scoreSubscription = Observable.fromCallable(new Callable<RefreshPostScoreVO>() {
            @Override
            public RefreshPostScoreVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("limit", Integer.toString(PAGE_SIZE));
                params.put("postId", Long.toString(postId));
                return (RefreshPostScoreVO) ApiRequestProxy.acquireVO(new RefreshPostScoreApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshPostScoreVO>() {
                    @Override
                    public void call(RefreshPostScoreVO vo) {
                        // Failures are dropped without telling the view, as in loadMoreScoreList.
                        if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                            scoreLoading.set(false);
                            return;
                        }
                        scoreLoading.set(false);
                        if(postDetailView != null) {
                            postDetailView.refreshScores(vo.getScoreBean());
                        }
                    }
                });
    }

    /**
     * Shared by refresh and paging; the caller must already have set commentLoading, which the
     * handler clears on every reply.
     */
    private void loadComments(boolean backTop, long cursor, long parentId) {
        commentSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("postId", Long.toString(postId));
            params.put("parentId", String.valueOf(parentId));
            params.put("cursor", String.valueOf(cursor));
            return (PostCommentSeeByMultiLevelVO) ApiRequestProxy.acquireVO(new PostCommentSeeByMultiLevelApi(), params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Dismissed before the success check, so the loading indicator closes on
                    // failure too.
                    postDetailView.dismissLoad();
                    // On failure a network error toast is shown, and the view still gets
                    // addComments with a null model and the same parentId and backTop.
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        commentLoading.set(false);
                        ToastUtils.show(RBApplication.getInstance(), R.string.no_network_error, Toast.LENGTH_SHORT);
                        postDetailView.addComments(parentId, null, backTop);
                        return;
                    }

                    postDetailView.dismissLoad();

                    postDetailView.addComments(parentId, vo.getCommentModel(), backTop);

                    // Cleared only after the view has taken the comments, so a comment load
                    // started from inside addComments is dropped.
                    commentLoading.set(false);

                });

    }

    /**
     * Appends ten comments with fixed content to the list, creating it when null. Comment i is
     * dated i days before now, so i = 2 gives now minus 172,800,000 ms.
     */
    private List<PostCommentModel> addMockComments(List<PostCommentModel> mockCommentList) {
        if (mockCommentList == null) {
            mockCommentList = new ArrayList<>();
        }
        for(int i = 0 ; i < 10 ; i++){
            PostCommentModel comment = new PostCommentModel();
            comment.setGmtCreate(System.currentTimeMillis() - i * 1000*60*60*24);
            comment.setContent("漫天飘雪");
            mockCommentList.add(comment);
        }
        return mockCommentList;
    }

    /**
     * The parameter shadows the postId field, so the request uses only the id passed in.
     */
    private void loadPost(final long postId) {
        postSubscription = Observable.fromCallable(new Callable<CommunityPostSeeOnePostVO>() {
            @Override
            public CommunityPostSeeOnePostVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return (CommunityPostSeeOnePostVO) ApiRequestProxy.acquireVO(new CommunityPostSeeOnePostApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityPostSeeOnePostVO>() {
                    @Override
                    public void call(CommunityPostSeeOnePostVO vo) {
                        // A null reply reaches the view as error code "-1" with an empty message.
                        // A failed reply passes the server's code and message, and success passes
                        // the post along with them.
                        if (vo == null) {
                            postDetailView.showPostDetail(null, "-1", "");
                            return;
                        }

                        if (!vo.isMtopSuccess() || !vo.isBizSuccess()) {
                            postDetailView.showPostDetail(null, vo.getErrorCode(), vo.getErrorMsg());
                            return;
                        }


                        postDetailView.showPostDetail(vo.getPost(), vo.getErrorCode(), vo.getErrorMsg());
                    }
                });
    }


    /**
     * Must run before any request whose handler calls the view without a null check.
     */
    public void setPostDetailView(PostDetailView postDetailView) {
        this.postDetailView = postDetailView;
    }

    public void requestStoryPostList(final long storyId, final long gmtCreate, final View storyTabLayout, final int curIndex, final boolean isPullUp) {
        // Only one story load runs at a time; a call made while one is pending is dropped, and
        // every reply path clears storyLoading after the view has been told.
        if (storyLoading.getAndSet(true)) {
            return;
        }

        storySubscription = Observable.fromCallable(new Callable<GetStoryPostListVO>() {
            @Override
            public GetStoryPostListVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("storyId", Long.toString(storyId));
                params.put("limit", Long.toString(PAGE_SIZE));

                // A pull-up sends gmtCreate 0 whatever value was passed; otherwise the given
                // gmtCreate is sent.
                if (isPullUp) {
                    params.put("gmtCreate", Long.toString(0));
                } else {
                    params.put("gmtCreate", Long.toString(gmtCreate));
                }
                return (GetStoryPostListVO) ApiRequestProxy.acquireVO(new GetStoryPostListApi(), params, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetStoryPostListVO>() {
                    @Override
                    public void call(GetStoryPostListVO vo) {
                        if (vo == null) {
                            // Both failure paths give the view a null list, total 0 and a null day
                            // map, with code "-1" and an empty message when the reply is null.
                            // storyTabLayout, curIndex and isPullUp are echoed back unchanged on
                            // every path.
                            postDetailView.requestStoryList(null, 0L, null, storyTabLayout, curIndex, isPullUp, "-1", "");
                            storyLoading.set(false);
                            return;
                        }

                        if (!vo.isMtopSuccess() || !vo.isBizSuccess()) {
                            postDetailView.requestStoryList(null, 0L, null, storyTabLayout, curIndex, isPullUp, vo.getErrorCode(), vo.getErrorMsg());
                            storyLoading.set(false);
                            return;
                        }

                        postDetailView.requestStoryList(vo.getStoryPostList(), vo.getTotal(), vo.getDaysMap(), storyTabLayout, curIndex, isPullUp, vo.getErrorCode(), vo.getErrorMsg());

                        storyLoading.set(false);

                    }
                });

    }

    public void requestStoryShareUrl(final long id, final int currentIndex){
        // No flag guards this and its subscription is not stored, so cancel() does not stop it.
        // BaseVO.isVOSuccess decides failure, and currentIndex is echoed back to the view.
        Observable.fromCallable(new Callable<GetShareStoryUrlVO>() {
            @Override
            public GetShareStoryUrlVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("id", Long.toString(id));
                return (GetShareStoryUrlVO) ApiRequestProxy.acquireVO(new GetShareStoryUrlApi(), params, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (!BaseVO.isVOSuccess(vo)) {
                        postDetailView.requestStoryShareUrl(false, null, currentIndex);
                        return;
                    }

                    String shareUrl = vo.getShareStoryUrl();
                    postDetailView.requestStoryShareUrl(true, shareUrl, currentIndex);
                });
    }

    /**
     * Changes the post used by any comment, score or send request that reads postId after this
     * call.
     */
    public void setPostID(long postID) {
        this.postId = postID;
    }

    /**
     * Reports only whether a comment load is pending; score and story loads are not counted.
     */
    public boolean isRequesting() {
        return commentLoading.get();
    }
}
