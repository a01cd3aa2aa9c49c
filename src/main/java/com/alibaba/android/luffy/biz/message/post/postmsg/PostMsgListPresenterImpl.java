/*
 * Loads post messages from a remote paging API, 20 per request, and passes the results to a
 * PostMsgListView. Both public loaders first claim an atomic loading flag, so a second call while
 * a request is pending returns without sending one. The request runs on the IO scheduler, and its
 * result or error is delivered on the Android main thread. A refresh starts from gmtCreate 0 and
 * ends in refreshData, a load-more uses the caller's gmtCreate and ends in loadMoreData, and any
 * failure ends in refreshError.
 */
package com.alibaba.android.luffy.biz.message.post.postmsg;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.PostMsgSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMsgSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PostMsgListPresenterImpl implements PostMsgListPresenter {

    /**
     * Sent as the limit parameter of every request.
     */
    private final int pageSize = 20;
    /**
     * Set by the public entry points and cleared when a result or error arrives on the main thread,
     * or on cancel.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Null until setView is called; every callback checks it and drops the result when no view is
     * set.
     */
    private PostMsgListView view;
    /**
     * Replaced on each request; cancel uses it to stop delivery of the pending result.
     */
    private Subscription subscription;

    private void requestPostMsgList(final long gmtCreate, final boolean isRefresh) {
        subscription = Observable.fromCallable(new Callable<PostMsgSeeByPageVO>() {
            @Override
            public PostMsgSeeByPageVO call() throws Exception {
                // Both values travel as strings; gmtCreate is 0 for a refresh.
                Map map = new HashMap();
                map.put("gmtCreate", Long.toString(gmtCreate));
                map.put("limit", Integer.toString(pageSize));

                PostMsgSeeByPageApi api = new PostMsgSeeByPageApi();
                // A null or unsuccessful VO reaches the success callback below, while an exception
                // thrown here reaches the error callback.
                PostMsgSeeByPageVO vo = (PostMsgSeeByPageVO) ApiRequestProxy
                        .acquireVO(api,
                                map,
                                null);
                return vo;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostMsgSeeByPageVO>() {
                    @Override
                    public void call(PostMsgSeeByPageVO vo) {
                        // Cleared before the checks, so every outcome, including the early return,
                        // lets the next request start.
                        loading.set(false);
                        // Both the transport result and the business result must succeed;
                        // otherwise the view gets the same refreshError as a thrown exception.
                        if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                            if (view != null) {
                                view.refreshError();
                            }
                            return;
                        }
                        if (view != null) {
                            if (isRefresh) {
                                // hasPrevious is always true here.
                                view.refreshData(vo.getPostMsgList(), true);
                            } else {
                                view.loadMoreData(vo.getPostMsgList());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading.set(false);
                        if (view != null) {
                            view.refreshError();
                        }
                    }
                });
    }

    @Override
    public void cancel() {
        // Nothing to unsubscribe when no request was made or it already finished.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Unsubscribing stops both callbacks, so the flag would otherwise stay true and block
        // every later load.
        loading.set(false);
    }

    @Override
    public void loadMorePostMsgList(long gmtCreate) {
        // getAndSet returns the old value: true means a request is pending and this call is
        // dropped; false means this call has just claimed the flag.
        if (loading.getAndSet(true)) {
            return;
        }
        requestPostMsgList(gmtCreate, false);
    }

    @Override
    public void refreshPostMsgList() {
        if (loading.getAndSet(true)) {
            return;
        }
        // A refresh always starts from gmtCreate 0.
        requestPostMsgList(0, true);
    }

    public void setView(PostMsgListView view) {
        this.view = view;
    }
}
