/*
 * Loads like/score messages page by page from a remote API and hands them to an attached view. A
 * refresh resets the cursor to zero, stamps a new timestamp and requests the first page. Load-more
 * reuses that timestamp with the cursor from the last successful response, so every page is tied
 * to one snapshot time. An atomic flag lets only one request start at a time, and it is cleared on
 * the main thread when a result arrives. A null view simply drops results, so setView should be
 * called before any response comes back.
 */
package com.alibaba.android.luffy.biz.message.like.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreMsgSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreMsgSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class LikeListPresenter implements ILikeListPresenter {

    private final int MAX_SIZE = 20;
    private long mNextCursor = 0;
    private long mTimestamp = 0;
    private ILikeListView mView;
    private Subscription mSubscription;
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    public void setView(ILikeListView view) {
        mView = view;
    }

    @Override
    public void refreshLikeList() {
        // getAndSet makes the check and the claim one atomic step, so a second call while a
        // request is in flight does nothing.
        if (!mRequesting.getAndSet(true)) {
            clear();
            mTimestamp = System.currentTimeMillis();
            // mNextCursor is 0 here because clear() just reset it, so this fetches the first page.
            request(mTimestamp, mNextCursor, true);
        }
    }

    @Override
    public void loadMoreLikeList() {
        if (!mRequesting.getAndSet(true)) {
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
        mTimestamp = 0;
        mNextCursor = 0;
    }

    private void request(final long time, final long cursor, final boolean isRefresh) {
        mSubscription = Observable.fromCallable(new Callable<ScoreMsgSeeByPageVO>() {
            @Override
            public ScoreMsgSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("timestamp", Long.toString(time));
                params.put("cursor", Long.toString(cursor));
                params.put("pageSize", Integer.toString(MAX_SIZE));
                return (ScoreMsgSeeByPageVO) ApiRequestProxy.acquireVO(new ScoreMsgSeeByPageApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ScoreMsgSeeByPageVO>() {
                    @Override
                    public void call(ScoreMsgSeeByPageVO vo) {
                        // The flag is cleared before the view is notified, so a view callback can
                        // itself start another request.
                        mRequesting.set(false);
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            mNextCursor = vo.getNextCursor();
                            if (mView != null) {
                                if (isRefresh) mView.refreshData(vo.getMsgList(), true);
                                else mView.loadMoreData(vo.getMsgList());
                            }
                        } else if (mView != null) {
                            mView.refreshError();

                        }
                    }
                });
    }
}
