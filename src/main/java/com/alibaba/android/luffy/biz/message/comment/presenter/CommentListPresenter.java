/*
 * Pages comment notifications from the server into an ICommentListView. A refresh resets the
 * cursor, records a new timestamp and requests the first page, and each later load-more reuses
 * that timestamp with the cursor the last successful response returned. An AtomicBoolean allows
 * one request at a time, so calls made while it is set are dropped until a result, an error or
 * cancel clears it. The API call runs on the io scheduler and results arrive on the Android main
 * thread, where the cursor and the view are updated. Results are discarded while no view has been
 * set.
 */
package com.alibaba.android.luffy.biz.message.comment.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.CommentMsgSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class CommentListPresenter implements ICommentListPresenter {
    private ICommentListView mView;

    /**
     * Page size sent as "pageSize" with every request.
     */
    private final int MAX_SIZE = 20;

    /**
     * Cursor taken from the last successful response. 0 asks for the first page.
     */
    private long mNextCursor = 0;
    /**
     * Set at refresh time and sent unchanged with every load-more until the next refresh. A
     * load-more before any refresh sends 0.
     */
    private long mTimestamp = 0;
    private AtomicBoolean mRequesting = new AtomicBoolean(false);
    private Subscription mSubscription;

    public void setView(ICommentListView iCommentListView) {
        mView = iCommentListView;
    }

    @Override
    public void refreshCommentList() {
        // getAndSet returns the previous value, so a true result means a request is in flight and
        // this call is ignored.
        if (!mRequesting.getAndSet(true)) {
            // not requesting
            clear();
            // clear() zeroes both fields and the timestamp is replaced right away, so the lasting
            // effect is the cursor reset to 0.
            mTimestamp = System.currentTimeMillis();
            request(mTimestamp, mNextCursor, true);
        }
    }

    @Override
    public void loadMoreCommentList() {
        if (!mRequesting.getAndSet(true)) {
            // not requesting
            request(mTimestamp, mNextCursor, false);
        }
    }

    @Override
    public void cancel() {
        // Unsubscribing stops delivery of a pending result, so neither callback runs. The flag is
        // still reset afterwards so the next refresh or load-more can start.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        mRequesting.set(false);
    }

    private void clear() {
        mTimestamp = 0;
        mNextCursor = 0;
    }

    private void request(final long timestamp, final long cursor, final boolean isRefresh) {
        Observable<CommentMsgSeeByPageVO> observable = rx.Observable
                .fromCallable(new Callable<CommentMsgSeeByPageVO>() {
                    @Override
                    public CommentMsgSeeByPageVO call() throws Exception {
                        Map<String, String> params = new HashMap<>();
                        params.put("timestamp", Long.toString(timestamp));
                        params.put("cursor", Long.toString(cursor));
                        params.put("pageSize", Integer.toString(MAX_SIZE));

                        CommentMsgSeeByPageVO vo = (CommentMsgSeeByPageVO) ApiRequestProxy
                                .acquireVO(new CommentMsgSeeByPageApi(), params, null);
                        return vo;
                    }
                });
        // Each request replaces the stored subscription, so cancel only reaches the most recent
        // one.
        mSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentMsgSeeByPageVO>() {
                    @Override
                    public void call(CommentMsgSeeByPageVO commentMsgSeeByPageVO) {
                        // The flag is cleared before the view is notified, so a view callback can
                        // start another request at once.
                        mRequesting.set(false);
                        if (commentMsgSeeByPageVO == null
                                || !commentMsgSeeByPageVO.isMtopSuccess()
                                || !commentMsgSeeByPageVO.isBizSuccess()) {
                            if (mView != null) {
                                mView.refreshError();
                            }
                        } else {
                            // The cursor advances only on success, so after a failure a load-more
                            // asks for the same page again.
                            mNextCursor = commentMsgSeeByPageVO.getNextCursor();
                            if (mView != null) {
                                if (isRefresh) {
                                    mView.refreshData(commentMsgSeeByPageVO.getList(), true);
                                } else {
                                    mView.loadMoreData(commentMsgSeeByPageVO.getList());
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Thrown errors are reported the same way as failed responses, through
                        // refreshError.
                        mRequesting.set(false);
                        if (mView != null) {
                            mView.refreshError();
                        }
                    }
                });
    }
}
