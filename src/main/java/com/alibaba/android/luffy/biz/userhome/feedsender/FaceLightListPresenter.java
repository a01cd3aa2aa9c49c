/*
 * Implements FaceLightListContract by fetching pages of FaceLightBean for one sender from
 * FaceLightSeeByPageApi on an IO thread. Each page goes to a FaceLightListView on the main thread,
 * together with a flag telling whether it had any entries. The next cursor comes from the server's
 * response. The timestamp is fixed when a refresh starts and is sent again with every load-more
 * that follows. One AtomicBoolean makes calls made during a running request do nothing, and cancel
 * drops the request and frees the flag.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceLightSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceLightSeeByPageVO;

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

public class FaceLightListPresenter implements FaceLightListContract {

    private FaceLightListView view;
    private Subscription subscription;
    /**
     * Sent as a string through Long.toString after widening to long.
     */
    private final int pageSize = 20;
    private long cursor = 0L;
    /**
     * 0 until the first refresh, so a load-more before any refresh sends cursor 0 and timestamp 0.
     */
    private long lastTimestamp = 0L;
    private AtomicBoolean loading = new AtomicBoolean(false);

    public FaceLightListPresenter() {
        super();
    }

    @Override
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
            loading.set(false);
        }
    }

    @Override
    public void loadMoreFaceLightList(String targetAccount) {
        boolean isLoading = loading.getAndSet(true);
        if (!isLoading) {
            fetchPage(targetAccount, cursor, lastTimestamp, false);
        }
    }

    @Override
    public void refreshFaceLightList(final String targetAccount) {
        boolean isLoading = loading.getAndSet(true);
        if (!isLoading) {
            // Must run before the timestamp below is set, because resetPaging zeroes lastTimestamp
            // as well.
            resetPaging();
            lastTimestamp = System.currentTimeMillis();
            fetchPage(targetAccount, cursor, lastTimestamp, true);
        }
    }

    private void resetPaging() {
        lastTimestamp = 0L;
        cursor = 0L;
    }

    private void fetchPage(final String targetAccount, final long cursor, final long timestamp, final boolean isRefresh) {
        subscription = Observable.fromCallable(new Callable<FaceLightSeeByPageVO>() {
            @Override
            public FaceLightSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("senderId", targetAccount);
                params.put("cursor", Long.toString(cursor));
                params.put("timestamp", Long.toString(timestamp));
                params.put("pageSize", Long.toString(pageSize));
                return (FaceLightSeeByPageVO) ApiRequestProxy.acquireVO(new FaceLightSeeByPageApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FaceLightSeeByPageVO>() {
                    @Override
                    public void call(FaceLightSeeByPageVO vo) {
                        if (view == null) {
                            loading.set(false);
                            return;
                        }
                        List<FaceLightBean> data = null;
                        // The cursor moves on any successful response, even one whose list is
                        // null.
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            FaceLightListPresenter.this.cursor = vo.getNextCursor();
                            if (vo.getList() != null) {
                                data = vo.getList();
                            }
                        }
                        if (isRefresh) {
                            // Example: a successful empty page gives refreshList(empty list,
                            // false); a failed one gives refreshList(null, false).
                            view.refreshList(data, data != null && data.size() != 0);
                        } else {
                            view.loadMoreList(data, data != null && data.size() != 0);
                        }
                        loading.set(false);
                    }
                });
    }
    @Override
    public void setView(FaceLightListView view) {
        this.view = view;
    }
}
