/*
 * Loads and pages comments on an id, fetches its label info, posts comments and sends likes, each
 * as a network call on the RxJava io scheduler whose result is handled on the Android main thread
 * and passed to the bound view. Comment paging shares three fields: an AtomicBoolean gate allowing
 * one list request at a time, the next cursor returned by the server, and a timestamp fixed at
 * refresh time and reused by later pages. Results that arrive while no view is set are dropped.
 * cancel unsubscribes the pending list, send and like requests; the info request is not tracked.
 */
package com.alibaba.android.luffy.biz.userhome.presenter;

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
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class UnregistUserHomePresent implements IMysteryManPresent {

    /**
     * Page size sent with every comment-list request.
     */
    private final int MAX_SIZE = 20;

    /**
     * Cursor for the next page, taken from the last successful list response; zero asks for the
     * first page.
     */
    private long mNextCursor = 0;
    /**
     * Set to the current time on each refresh and sent unchanged with every following load-more
     * page.
     */
    private long mTimestamp = 0;
    /**
     * True while a comment-list request is in flight; refresh and load-more calls made meanwhile
     * are ignored, not queued, until the result handler clears it.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    /**
     * Holds only the latest comment-list request so cancel can stop it.
     */
    private Subscription mSubscription;
    private Subscription mSendMsgSubscription;
    private Subscription mLikeSubscription;

    private IMysteryManView mView;

    @Override
    public void refreshMessage(String id) {
        // getAndSet claims the gate atomically: it returns false only for the caller that finds it
        // open, so a second refresh during a pending request does nothing.
        if (!mRequesting.getAndSet(true)) {
            // Resetting the cursor to zero makes this request fetch the first page; the cleared
            // timestamp is replaced on the next line.
            clear();
            mTimestamp = System.currentTimeMillis();
            request(id, mNextCursor, mTimestamp, true);
        }
    }

    @Override
    public void loadMoreMessage(String id) {
        if (!mRequesting.getAndSet(true)) {
            // Uses the cursor and timestamp left by the previous refresh and response; if no
            // refresh has run yet both are zero.
            request(id,mNextCursor,mTimestamp, false);
        }
    }

    @Override
    public void requestInfo(final String id) {
        Observable.fromCallable(
                new Callable<OtherFaceLinkVO>() {
                    @Override
                    public OtherFaceLinkVO call() throws Exception {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("faceId", id);
                        // Looks up the record by faceId; the result is handled below on the main
                        // thread.
                        return ApiRequestProxy.acquireVO(new UnregisterHomePageApi(), params, null);
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OtherFaceLinkVO>() {
                    @Override
                    public void call(OtherFaceLinkVO otherFaceLinkVO) {
                        FaceLinkOtherLabelBean faceLinkLabelBean = null;
                        // Both the transport flag and the business flag must be true; otherwise
                        // the view receives null.
                        if (otherFaceLinkVO != null && otherFaceLinkVO.isMtopSuccess() && otherFaceLinkVO.isBizSuccess()) {
                            faceLinkLabelBean = otherFaceLinkVO.getOtherLabelBean();
                        }
                        if (mView != null) {
                            mView.requestInfoResult(faceLinkLabelBean);
                        }
                    }
                });
    }

    @Override
    public void setView(IMysteryManView view) {
        mView = view;
    }

    @Override
    public void cancel() {
        // Each subscription is nulled after unsubscribing, so a later cancel skips it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (mSendMsgSubscription != null && !mSendMsgSubscription.isUnsubscribed()) {
            mSendMsgSubscription.unsubscribe();
            mSendMsgSubscription = null;
        }
        if (mLikeSubscription != null && !mLikeSubscription.isUnsubscribed()) {
            mLikeSubscription.unsubscribe();
            mLikeSubscription = null;
        }
    }

    @Override
    public void sendMessage(final String faceLinkId, final String message, final FaceCommentBean relatedComment) {
        mSendMsgSubscription = Observable.fromCallable(
                new Callable<SendCommentVO>() {
                    @Override
                    public SendCommentVO call() throws Exception {

                        Map<String, String> params = new HashMap<String, String>();
                        // Uses the same comment type "f" that the list request queries.
                        params.put("commentType", "f");
                        params.put("referId", faceLinkId);
                        params.put("content", message);

                        // With a related comment, its id is sent as fatherCommentId; without one
                        // no parent is sent.
                        if (relatedComment != null) {
                            params.put("fatherCommentId", String.valueOf(relatedComment.getCommentId()));
                        }

                        SendCommentVO sendCommentVO = ApiRequestProxy.acquireVO(new SendCommentApi(), params, null);
                        return sendCommentVO;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendCommentVO>() {
                    @Override
                    public void call(SendCommentVO sendCommentVO) {
                        boolean ok = false;
                        // Success needs a non-null response with both flags set; anything else
                        // reports false.
                        if (sendCommentVO != null && sendCommentVO.isMtopSuccess() && sendCommentVO.isBizSuccess()) {
                            ok = true;
                        }

                        if (mView != null) {
                            mView.sendMessageResult(ok);
                        }
                    }
                });
    }

    @Override
    public void likeMysteryMan(final String faceLinkId) {
        mLikeSubscription = Observable.fromCallable(
                new Callable<PersonalScoreSendVO>() {
                    @Override
                    public PersonalScoreSendVO call() throws Exception {

                        Map<String, String> params = new HashMap<String, String>();
                        // Uses the same type "f" and referId key as the comment calls, with the id
                        // as the target of the score.
                        params.put("scoreType", "f");
                        params.put("referId", faceLinkId);

                        PersonalScoreSendVO scoreSendVO = ApiRequestProxy.acquireVO(new PersonalScoreSendApi(), params, null);
                        return scoreSendVO;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PersonalScoreSendVO>() {
                    @Override
                    public void call(PersonalScoreSendVO personalScoreSendVO) {
                        boolean ok = false;
                        // Same rule as sending: non-null and both flags set, otherwise the view is
                        // told false.
                        if (personalScoreSendVO != null && personalScoreSendVO.isMtopSuccess() && personalScoreSendVO.isBizSuccess()) {
                            ok = true;
                        }

                        if (mView != null) {
                            mView.likeMysteryManResult(ok);
                        }
                    }
                });
    }

    private void clear() {
        mTimestamp = 0;
        mNextCursor = 0;
    }

    /**
     * cursor and timestamp are captured as finals when the request is built, so field changes
     * after this call do not alter a request already issued.
     */
    private void request(final String id, final long cursor, final long timestamp, final boolean isRefresh) {

        mSubscription = Observable.fromCallable(
                new Callable<CommentListVO>() {
                    @Override
                    public CommentListVO call() throws Exception {

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("cursor", Long.toString(cursor));
                        params.put("pageSize", Long.toString(MAX_SIZE));
                        params.put("referId", id);
                        params.put("timestamp", Long.toString(timestamp));
                        params.put("commentType", "f");

                        CommentListVO commentListVO = ApiRequestProxy.acquireVO(new CommentListApi(), params, null);
                        return commentListVO;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListVO>() {
                    @Override
                    public void call(CommentListVO commentListVO) {
                        // Without a view the gate is still released so later requests can run; the
                        // page is discarded and the cursor is not advanced.
                        if (mView == null) {
                            mRequesting.set(false);
                            return;
                        }

                        List<FaceCommentBean> dataList = null;

                        if (commentListVO != null && commentListVO.isMtopSuccess() && commentListVO.isBizSuccess()) {
                            // The cursor advances only on a successful response with a body; on
                            // failure it stays put and the view receives null, so the next
                            // load-more asks for the same page again.
                            if (commentListVO.getCommentListBean() != null) {
                                mNextCursor = commentListVO.getCommentListBean().getNextCursor();
                                dataList = commentListVO.getCommentListBean().getValues();
                            }
                        }

                        // isRefresh chooses whether the list replaces or extends what the view
                        // shows.
                        if (isRefresh) {
                            mView.refreshMessage(dataList);
                        } else {
                            mView.loadMoreMessage(dataList);
                        }
                        // The gate opens only after the view has been updated.
                        mRequesting.set(false);
                    }
                });
    }
}
