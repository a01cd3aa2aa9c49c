/*
 * Loads pages of friend requests off the main thread and hands them to a FriendRequestView, and
 * deletes single requests. requestFriend resets paging and loads the first page as a refresh,
 * while loadMoreData continues from the cursor saved by the last non-empty page. An atomic loading
 * flag blocks a second page load while one is in flight, and the main-thread result callback
 * clears it. cancel unsubscribes both the pending page load and the pending delete.
 */
package com.alibaba.android.luffy.biz.home.message;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.friend.DeleteFriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestListApi;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestListVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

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

/**
 * 与好友申请相关的presenter: request, delete.
 */
public class FriendRequestPresenter {
    /**
     * Claimed with getAndSet by the two entry methods and cleared on the main thread when a page
     * result arrives, so only one page request runs at a time.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private FriendRequestView view;
    /**
     * Next-page position from the server; updated only when a page returns at least one item, and
     * reset to 0 by requestFriend.
     */
    private long cursor;
    private Subscription loadSubscription;
    private Subscription deleteSubscription;
    private final int pageSize = 20;
    /**
     * Set once a successful page comes back empty; loadMoreData then issues no request until
     * requestFriend clears it.
     */
    private boolean reachedEnd = false;

    public FriendRequestPresenter(FriendRequestView view) {
        this.view = view;
    }

    /**
     * Loads one page starting at the given cursor; refresh replaces the list, otherwise it is appended.
     */
    private void requestPage(final long cursorValue, final boolean refresh) {
        // The request runs on the io scheduler and the result is handled on the Android main
        // thread, so view callbacks and field updates happen there.
        loadSubscription = Observable
                .fromCallable(new Callable<FriendRequestListVO>() {
                    @Override
                    public FriendRequestListVO call() throws Exception {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("cursor", String.valueOf(cursorValue));
                        params.put("pageSize", String.valueOf(pageSize));

                        return (FriendRequestListVO) ApiRequestProxy.acquireVO(new FriendRequestListApi(), params, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendRequestListVO>() {
                    @Override
                    public void call(FriendRequestListVO reqVO) {
                        // Cleared before the result is checked so that a failed page still lets
                        // the next load start.
                        loading.set(false);

                        // On failure a refresh reports no list and a count of 0, while a load-more
                        // passes on whatever list the response holds.
                        if (reqVO == null || !reqVO.isBizSuccess() || !reqVO.isMtopSuccess()) {
                            if (refresh) {
                                view.refreshData(null, 0, false);
                            } else {
                                view.loadMoreData(reqVO != null ? reqVO.getList() : null, false);
                            }

                            return;
                        }

                        List<FriendRequestBean> list = reqVO.getList();
                        // An empty page keeps the cursor and marks the end; for example, cursor 40
                        // with an empty list stays 40, and later loadMoreData calls stop.
                        if (list != null && list.size() > 0) {
                            cursor = reqVO.getNextCursor();
                        } else {
                            reachedEnd = true;
                        }

                        if (refresh) {
                            view.refreshData(list, reqVO.getTotalCount(), true);
                        } else {
                            view.loadMoreData(list, true);
                        }
                    }
                });
    }

    public void cancel() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
    }

    /**
     * A null bean is ignored without a request; otherwise the same bean goes back to
     * view.deleteData with a success flag, plus the server error message on failure.
     */
    public void deleteFriendRequestData(final FriendRequestBean bean) {
        if (bean == null) {
            return;
        }

        deleteSubscription =
                Observable.fromCallable(new Callable<NoDataVO>() {
                    @Override
                    public NoDataVO call() throws Exception {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", bean.getUid() + "");

                        return (NoDataVO) ApiRequestProxy.acquireVO(new DeleteFriendRequestApi(), params, null);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<NoDataVO>() {
                            @Override
                            public void call(NoDataVO reqVO) {
                                if (reqVO != null && reqVO.isMtopSuccess() && reqVO.isBizSuccess()) {
                                    view.deleteData(bean, true, null);
                                } else {
                                    view.deleteData(bean, false, reqVO != null ? reqVO.getErrorMsg() : null);
                                }
                            }
                        });
    }

    public void loadMoreData() {
        // getAndSet claims the flag atomically; if it was already true, a page load is pending and
        // this call returns.
        if (loading.getAndSet(true)) {
            return;
        }

        if (reachedEnd) {
            // Releases the flag claimed above, because no request will run to clear it.
            loading.set(false);
            return;
        }

        LogUtils.i("friend", "loadMoreData " + cursor);
        requestPage(cursor, false);
    }

    public void requestFriend() {
        if (loading.getAndSet(true)) {
            return;
        }

        reachedEnd = false;
        // Logs the cursor from before the reset on the next line.
        LogUtils.i("friend", "requestFriend " + cursor);
        cursor = 0;
        requestPage(0, true);
    }
}
