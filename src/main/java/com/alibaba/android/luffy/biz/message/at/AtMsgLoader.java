/*
 * Fetches @-mention messages in pages of 20. Each request carries a timestamp fixed at refresh
 * time and the cursor the server returned last. refreshAtList resets paging, stamps the current
 * time and asks for the first page. loadMoreAtList reuses that timestamp with the latest cursor.
 * Requests run on the IO scheduler, and results are delivered on the main thread to the
 * AtMsgCallback set through setCallback. An atomic loading flag lets only one request run at a
 * time; it is released by either result path or by cancel, which also drops the pending
 * subscription.
 */
package com.alibaba.android.luffy.biz.message.at;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.AtMsgSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.comment.AtMsgBean;
import com.alibaba.android.rainbow_data_remote.model.community.comment.AtMsgSeeByPageVO;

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

class AtMsgLoader {

    private final int pageSize = 20;
    /**
     * Updated from every successful response, refresh or load-more, and sent by the next
     * load-more.
     */
    private long nextCursor = 0;
    /**
     * Set once per refresh and reused by every later load-more, so all pages stay anchored to the
     * moment of that refresh.
     */
    private long timestamp = 0;
    /**
     * Replaced on each fetch; cancel uses it to drop the latest request.
     */
    private Subscription subscription;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtMsgCallback callback;

    private void resetPaging() {
        timestamp = 0;
        nextCursor = 0;
    }

    /**
     * After unsubscribing, the pending result is not delivered and no callback fires for it. The
     * loading flag is released, so a later refresh or load-more runs.
     */
    public void cancel(){
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
            subscription = null;
        }
        loading.set(false);
    }

    private void fetchPage(final long time, final long cursor, final boolean refresh) {
        Observable<AtMsgSeeByPageVO> likeObservable = Observable.fromCallable(new Callable<AtMsgSeeByPageVO>() {
            @Override
            public AtMsgSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("timestamp", Long.toString(time));
                params.put("cursor", Long.toString(cursor));
                params.put("pageSize", Integer.toString(pageSize));

                return (AtMsgSeeByPageVO) ApiRequestProxy.acquireVO(new AtMsgSeeByPageApi(), params, null);
            }
        });
        subscription = likeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AtMsgSeeByPageVO>() {
                    @Override
                    public void call(AtMsgSeeByPageVO vo) {
                        // The flag is released before the callbacks run, so a callback can start
                        // the next request.
                        loading.set(false);
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            List<AtMsgBean> result = vo.getList();
                            // Taken from refresh responses too, so the first load-more continues
                            // right after the refreshed page.
                            nextCursor = vo.getNextCursor();
                            if (callback != null) {
                                if (refresh) {
                                    callback.refreshData(result, true);
                                } else {
                                    callback.loadMoreData(result);
                                }
                            }
                        } else if (callback != null) {
                            callback.refreshError();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading.set(false);
                        if (callback != null) {
                            callback.refreshError();
                        }
                    }
                });
    }

    public void loadMoreAtList() {
        // Ignored while a request is running. There is no end-of-list check here, because the
        // activity disables its load-more footer after an empty page.
        if (loading.getAndSet(true)) {
            return;
        }

        fetchPage(timestamp, nextCursor, false);
    }

    public void refreshAtList() {
        if (loading.getAndSet(true)) {
            return;
        }

        // resetPaging clears the cursor to 0, so a refresh always asks for the first page at the
        // new timestamp.
        resetPaging();
        timestamp = System.currentTimeMillis();
        fetchPage(timestamp, nextCursor, true);
    }

    public void setCallback(AtMsgCallback callback) {
        this.callback = callback;
    }

    public interface AtMsgCallback {
        void loadMoreData(List<AtMsgBean> dataList);

        void refreshData(List<AtMsgBean> dataList, boolean saveCache);

        void refreshError();
    }
}
