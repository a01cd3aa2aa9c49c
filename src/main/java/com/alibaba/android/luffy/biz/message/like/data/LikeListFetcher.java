/*
 * Loads pages of like messages from the remote API on the io scheduler and delivers them to the
 * registered callback on the main thread. A loading flag admits one request at a time. Refresh
 * sends gmtCreate 0, and load-more sends the last shown item's creation time, both with a limit of
 * pageSize. A successful response goes to refreshData with caching on, or to loadMoreData. A null
 * or failed response, or an error, goes to refreshError. cancel unsubscribes and clears the flag.
 */
package com.alibaba.android.luffy.biz.message.like.data;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreMsgSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreMsgSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LikeListFetcher implements LikeListLoader {
    private Subscription subscription;
    private LikeListCallback view;
    // 分页大小
    private final int pageSize = 20;
    /**
     * getAndSet admits one request at a time; calls arriving while it is true return without any
     * callback.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    @Override
    public void loadMoreLikeList(long lastGmtCreate) {
        if (loading.getAndSet(true)) {
            return;
        }

        // The cursor is the creation time of the last shown item.
        requestLikes(lastGmtCreate, false);
    }

    @Override
    public void refreshLikeList() {
        if (loading.getAndSet(true)) {
            return;
        }

        // gmtCreate 0 requests the first page.
        requestLikes(0, true);
    }

    @Override
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Cleared even when there was nothing to unsubscribe, so later requests are not blocked.
        loading.set(false);
    }

    private void requestLikes(long gmtCreate, boolean isRefresh) {
        final long createDate = gmtCreate;
        // Stored so that cancel can unsubscribe, and each new request overwrites it.
        subscription = rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("gmtCreate", Long.toString(createDate));
            params.put("limit", Integer.toString(pageSize));
            return (ScoreMsgSeeByPageVO) ApiRequestProxy.acquireVO(new ScoreMsgSeeByPageApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Cleared before the callback runs, so a handler may start the next request.
                    loading.set(false);
                    // Both the transport flag and the business flag must report success.
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (view != null) {
                            view.refreshError();
                        }
                        return;
                    }
                    if (view != null) {
                        if (isRefresh) {
                            view.refreshData(vo.getMsgList(), true);
                        } else {
                            view.loadMoreData(vo.getMsgList());
                        }
                    }
                }, throwable -> {
                    // Errors also clear the flag; otherwise every later request would be dropped.
                    loading.set(false);
                    if (view != null) {
                        view.refreshError();
                    }
                });
    }

    /**
     * While this is null, responses are consumed but reach no one.
     */
    public void setView(LikeListCallback view) {
        this.view = view;
    }
}
