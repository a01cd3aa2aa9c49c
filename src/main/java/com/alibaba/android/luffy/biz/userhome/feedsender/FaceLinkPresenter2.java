/*
 * Implements FaceCommentPresenter for the comments tied to a referId. It pages comments, posts
 * comments or replies, sends a like score and fetches label info. Each of these is an RxJava call
 * that runs on an io thread and delivers its result to the FaceCommentView on the main thread. An
 * answer counts as success only when it is non-null and both isMtopSuccess and isBizSuccess hold.
 * Comment paging keeps a cursor and a timestamp between calls, and an AtomicBoolean lets one
 * comment load run at a time. cancel unsubscribes the comment, send and like calls, but
 * requestInfo keeps no subscription, so cancel does not reach it.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.facelink.CommentListApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.PersonalScoreSendApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SendCommentApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UnregisterHomePageApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.CommentListVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.OtherFaceLinkVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.PersonalScoreSendVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SendCommentVO;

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

public class FaceLinkPresenter2 implements FaceCommentPresenter {
    private FaceCommentView view;
    private Subscription commentSubscription;
    private Subscription sendSubscription;
    private Subscription likeSubscription;
    /**
     * Sent as the pageSize parameter of every comment request.
     */
    private final int pageSize = 20;
    /**
     * Next-page cursor returned by the server. A value of 0 asks for the first page.
     */
    private long cursor = 0;
    /**
     * Set to the current time on each refresh and sent unchanged by the load-more calls that
     * follow, so all pages of one listing share one timestamp. It stays 0 if load-more runs before
     * any refresh.
     */
    private long timestamp = 0;
    private AtomicBoolean loading = new AtomicBoolean(false);

    public FaceLinkPresenter2() {
    }



    private void resetPaging(){
        timestamp = 0;
        cursor = 0;
    }

    /**
     * The cursor and timestamp parameters hold the field values at call time. Only cursor is
     * written back, taken from getNextCursor of a successful answer.
     */
    private void loadComments(final String referId, final long cursor, long timestamp, final boolean refresh){

        commentSubscription =Observable.fromCallable(new Callable<CommentListVO>() {
            @Override
            public CommentListVO call() throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cursor", Long.toString(cursor));
                map.put("pageSize", Long.toString(pageSize));
                map.put("referId", referId);
                map.put("timestamp", Long.toString(timestamp));
                //脸圈评论类型是 f
                map.put("commentType", "f");
                return (CommentListVO)ApiRequestProxy.acquireVO(new CommentListApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListVO>() {
                    @Override
                    public void call(CommentListVO vo) {
                        // With no view the answer is dropped, but the loading flag is still
                        // cleared so later loads are not blocked.
                        if(view == null){
                            loading.set(false);
                            return;
                        }
                        List<FaceCommentBean> comments = null;
                        // If the answer fails or has no comment list bean, comments stays null and
                        // cursor keeps its value. The view is still called, so it can finish its
                        // refresh or load-more state.
                        if(vo !=null && vo.isMtopSuccess() && vo.isBizSuccess()){
                            if(vo.getCommentListBean() != null){
                                FaceLinkPresenter2.this.cursor = vo.getCommentListBean().getNextCursor();
                                comments = vo.getCommentListBean().getValues();
                            }

                        }
                        if(refresh){
                            view.refreshMessage(comments);
                        }else{
                            view.loadMoreMessage(comments);
                        }
                        loading.set(false);
                    }
                });

    }
    @Override
    public void cancel() {
        // Each subscription is unsubscribed only while it is still live, and its field is then set
        // to null.
        if(commentSubscription != null && !commentSubscription.isUnsubscribed()){
            commentSubscription.unsubscribe();
            commentSubscription = null;
        }

        if(sendSubscription != null && !sendSubscription.isUnsubscribed()){
            sendSubscription.unsubscribe();
            sendSubscription = null;
        }

        if(likeSubscription != null && !likeSubscription.isUnsubscribed()){
            likeSubscription.unsubscribe();
            likeSubscription = null;
        }
    }

    @Override
    public void likeMysteryMan(final String referId) {
        // Sends scoreType f with the referId through PersonalScoreSendApi and reports the outcome
        // to likeMysteryManResult.
        likeSubscription = Observable.fromCallable(new Callable<PersonalScoreSendVO>() {
            @Override
            public PersonalScoreSendVO call() throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("scoreType", "f");
                map.put("referId", referId);
                return (PersonalScoreSendVO)ApiRequestProxy.acquireVO(new PersonalScoreSendApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PersonalScoreSendVO>() {
                    @Override
                    public void call(PersonalScoreSendVO personalScoreSendVO) {
                        // The view gets true only for a non-null answer with both success flags
                        // set. Every other answer reports false.
                        boolean success = false;
                        if(personalScoreSendVO != null && personalScoreSendVO.isMtopSuccess() && personalScoreSendVO.isBizSuccess()){
                            success = true;
                        }
                        if(view != null){
                            view.likeMysteryManResult(success);
                        }
                    }
                });
    }

    @Override
    public void loadMoreMessage(String referId) {
        // Ignored while a comment load runs. Otherwise the request continues from the stored
        // cursor and timestamp.
        if(!loading.getAndSet(true)){
            loadComments(referId, cursor, timestamp, false);
        }
    }

    @Override
    public void refreshMessage(String referId) {
        if(!loading.getAndSet(true)){
            // The reset and the new timestamp happen only after this call wins the flag. Example:
            // a refresh at time T sends cursor 0 and timestamp T, and later load-more calls send
            // the server's next cursor with the same T.
            resetPaging();
            timestamp = System.currentTimeMillis();
            loadComments(referId, cursor, timestamp, true);
        }
    }

    @Override
    public void requestInfo(final String faceId) {
        // The result is not kept in a field. A null or failed answer reaches requestInfoResult as
        // null.
        Observable.fromCallable(new Callable<OtherFaceLinkVO>() {
            @Override
            public OtherFaceLinkVO call() throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("faceId", faceId);
                return (OtherFaceLinkVO)ApiRequestProxy.acquireVO(new UnregisterHomePageApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OtherFaceLinkVO>() {
                    @Override
                    public void call(OtherFaceLinkVO vo) {
                        FaceLinkOtherLabelBean info = null;
                        if(vo != null && vo.isMtopSuccess() && vo.isBizSuccess()){
                            info = vo.getOtherLabelBean();
                        }
                        if(view != null){
                            view.requestInfoResult(info);
                        }
                    }
                });
    }

    @Override
    public void sendMessage(final String content, final String referId, final FaceCommentBean fatherComment) {

        sendSubscription = Observable.fromCallable(new Callable<SendCommentVO>() {
            @Override
            public SendCommentVO call() throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("commentType", "f");
                map.put("referId", referId);
                map.put("content", content);
                // A reply adds the parent comment's id as fatherCommentId. Without a parent, the
                // comment is sent at top level.
                if(fatherComment != null){
                    map.put("fatherCommentId", String.valueOf(fatherComment.getCommentId()));
                }
                return (SendCommentVO)ApiRequestProxy.acquireVO(new SendCommentApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendCommentVO>() {
                    @Override
                    public void call(SendCommentVO vo) {
                        boolean success = false;
                        if(vo != null && vo.isMtopSuccess() && vo.isBizSuccess()){
                            success = true;
                        }
                        // Sends are not guarded by the loading flag, so several can run at once.
                        // Each reports its own result, but only while a view is set.
                        if(view != null){
                            view.sendMessageResult(success);
                        }
                    }
                });
    }

    @Override
    public void setView(FaceCommentView view) {
        this.view = view;
    }
}
