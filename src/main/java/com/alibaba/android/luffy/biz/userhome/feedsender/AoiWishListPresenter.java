/*
 * Fetches pages of AoiPoiWishModel entries for one user from AoiWishListApi on an IO thread and
 * hands each page to an AoiWishListView on the main thread. Each request also sends the device's
 * current map longitude and latitude. A refresh sets the cursor back to 0 and ends in refreshList.
 * A load-more reuses the cursor, which each nonempty successful page moves to its last entry's
 * gmtCreate, and ends in loadMoreList. Both paths share the loading flag, so only one request runs
 * at a time, and results that arrive while no view is set are dropped.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiWishListApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiPoiWishModel;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiWishListVO;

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

public class AoiWishListPresenter {

    private AoiWishListView view;
    /**
     * The request in flight, replaced on each fetch; cancel unsubscribes it so its result never
     * reaches the view.
     */
    private Subscription subscription;
    private final String pageSize = "20";
    /**
     * 0 asks for the first page. Example: a page whose last entry has gmtCreate 5000 makes the
     * next load-more send cursor=5000.
     */
    private long cursor = 0L;
    /**
     * Lets only one request run at a time. It is set back to false when a result reaches the
     * subscriber, or when cancel drops the request in flight.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    public AoiWishListPresenter() {
        super();
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
            loading.set(false);
        }
    }

    public void loadMoreAoiPartnerList(String currUid) {
        // getAndSet returns the old value, so a call made while a request runs returns without
        // fetching; the call is not queued.
        boolean isLoading = loading.getAndSet(true);
        if (!isLoading) fetchPage(currUid, cursor, false);
    }

    public void refreshAoiPartnerList(String currUid) {
        boolean isLoading = loading.getAndSet(true);
        if (!isLoading) {
            // Reset before fetching so the request starts from the beginning, since fetchPage is
            // handed the cursor value rather than reading the field.
            resetCursor();
            fetchPage(currUid, cursor, true);
        }
    }

    private void resetCursor() {
        cursor = 0L;
    }

    private void fetchPage(final String currUid, final long cursor, final boolean refresh) {
        subscription = Observable.fromCallable(new Callable<AoiWishListVO>() {
            @Override
            public AoiWishListVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", currUid);
                params.put("cursor", Long.toString(cursor));
                params.put("limit", pageSize);
                params.put("lng", String.valueOf(AMapManager.getInstance().getLongitude()));
                params.put("lat", String.valueOf(AMapManager.getInstance().getLatitude()));
                return (AoiWishListVO) ApiRequestProxy.acquireVO(new AoiWishListApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AoiWishListVO>() {
                    @Override
                    public void call(AoiWishListVO vo) {
                        // Clearing loading here matters: without it every later refresh or
                        // load-more would be ignored.
                        if (view == null) {
                            loading.set(false);
                            return;
                        }

                        // Stays null on a failed response, so the view is handed null rather than
                        // an empty list.
                        List<AoiPoiWishModel> data = null;
                        if (BaseVO.isVOSuccess(vo)) {
                            data = vo.getList();
                            // A null or empty page leaves the cursor as it was, so the next
                            // load-more asks for the same position again.
                            if (data != null && !data.isEmpty()) {
                                AoiPoiWishModel lastBean = data.get(data.size() - 1);
                                AoiWishListPresenter.this.cursor = lastBean.getGmtCreate();
                            }
                        }
                        if (refresh) {
                            view.refreshList(data);
                        } else {
                            view.loadMoreList(data);
                        }
                        loading.set(false);
                    }
                });
    }
    public void setView(AoiWishListView view) {
        this.view = view;
    }
}
