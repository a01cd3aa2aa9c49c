/*
 * Fetches a post's score list in pages of MAX_SIZE on an IO thread and hands each page to the view
 * on the main thread. A refresh resets the cursor, stamps a new timestamp and asks for the first
 * page. Load-more reuses that timestamp with the cursor from the last successful page, so paging
 * stays tied to one snapshot. An atomic flag lets only one request run at a time.
 */
package com.alibaba.android.luffy.biz.score.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class ScorePresenter implements IScorePresenter {

    public static final int MAX_SIZE = 20;

    private IScoreView mView;

    private long mPostID;
    private long mNextCursor = 0L;
    private long mTimestamp = 0L;
    private Subscription mSubscription;
    /**
     * True while a request is in flight; both refresh and load-more check it before sending.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    public ScorePresenter(long postID) {
        mPostID = postID;
    }

    @Override
    public void setView(IScoreView v) {
        mView = v;
    }

    @Override
    public void refreshScoreList() {
        // getAndSet claims the flag atomically, so a refresh made while any request is in flight
        // is dropped, not queued.
        if (!mRequesting.getAndSet(true)) {
            clear();
            // This timestamp stays fixed and is reused by every later load-more until the next
            // refresh.
            mTimestamp = System.currentTimeMillis();
            request(mTimestamp, mNextCursor, true);
        }
    }

    @Override
    public void loadMoreScoreList() {
        if (!mRequesting.getAndSet(true)) {
            // If no refresh has run yet, this sends timestamp 0 and cursor 0.
            request(mTimestamp, mNextCursor, false);
        }
    }

    @Override
    public void cancel() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    private void clear() {
        mTimestamp = 0L;
        mNextCursor = 0L;
    }

    private void request(final long time, final long cursor, final boolean isRefresh) {
        mSubscription = Observable.fromCallable(new Callable<ScoreSeeByPageVO>() {
            @Override
            public ScoreSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                params.put("timestamp", Long.toString(time));
                params.put("cursor", Long.toString(cursor));
                params.put("pageSize", Integer.toString(MAX_SIZE));
                params.put("postId", Long.toString(mPostID));
                return (ScoreSeeByPageVO) ApiRequestProxy.acquireVO(new ScoreSeeByPageApi(), params, null);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ScoreSeeByPageVO>() {
            @Override
            public void call(ScoreSeeByPageVO vo) {
                // The flag is released before the success check, so a null or failed response
                // still lets the next request start.
                mRequesting.set(false);
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    // Only a successful response advances the cursor, so after a failure the next
                    // load-more resends the same cursor.
                    mNextCursor = vo.getNextCursor();
                    if (mView != null) {
                        if (isRefresh) {
                            mView.refreshList(vo.getList());
                        } else {
                            mView.loadMoreList(vo.getList());
                        }
                    }
                }
            }
        });
    }

}
