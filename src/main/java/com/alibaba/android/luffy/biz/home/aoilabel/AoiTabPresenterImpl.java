/*
 * Runs the AOI tab's three remote calls off the main thread with RxJava and returns results to an
 * AoiTabView on the main thread. Each request builds its parameters inside fromCallable, so the
 * ApiRequestProxy call runs on the io scheduler, and observeOn then delivers the VO on the main
 * thread. The index and footprint loads keep their subscriptions so cancel can drop them. cancel
 * also clears the view, which every callback checks before use. The update call keeps no
 * subscription, but its callback still finds the view null after cancel and reports nothing.
 */
package com.alibaba.android.luffy.biz.home.aoilabel;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.aoilabel.AoiTabFootPrintApi;
import com.alibaba.android.rainbow_data_remote.api.aoilabel.AoiTabIndexApi;
import com.alibaba.android.rainbow_data_remote.api.aoilabel.AoiTabUpdateIndexApi;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabFootPrintVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabIndexVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabUpdateIndexVO;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AoiTabPresenterImpl implements AoiTabPresenter {
    private AoiTabView view;
    private Subscription indexSubscription;
    /**
     * Held only so cancel can unsubscribe. Each new footprint or index call replaces the stored
     * subscription.
     */
    private Subscription footPrintSubscription;

    public AoiTabPresenterImpl(AoiTabView view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        // Clearing the view first means a result already queued for the main thread is dropped by
        // the null checks in the subscribers.
        view = null;
        if (indexSubscription != null && !indexSubscription.isUnsubscribed()) {
            indexSubscription.unsubscribe();
            indexSubscription = null;
        }
        if (footPrintSubscription != null && !footPrintSubscription.isUnsubscribed()) {
            footPrintSubscription.unsubscribe();
            footPrintSubscription = null;
        }
    }

    @Override
    public void getAoiTabFootPrint(long timestamp) {
        footPrintSubscription = Observable.fromCallable(() -> {
            Map<String, String> param = new HashMap<>();
            param.put("timestamp", String.valueOf(timestamp));
            param.put("cursor",String.valueOf(0));
            // Fetches from cursor 0 with a page size of 500 in one request. The timestamp is sent
            // as its decimal string.
            param.put("pageSize",String.valueOf(500));
            return (AoiTabFootPrintVO) ApiRequestProxy.acquireVO(new AoiTabFootPrintApi(), param, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(vo -> {
            // Results are shown only when both the transport status and the business status
            // succeed. A null VO or either failed status is silently ignored.
            if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                if (view != null) {
                    view.showAoiTabFootPrint(vo.getAoiIndexList());
                }
            }
        });
    }

    @Override
    public void getAoiTabIndex() {
        indexSubscription = Observable.fromCallable(() -> (AoiTabIndexVO) ApiRequestProxy.acquireVO(new AoiTabIndexApi(), null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        if (view != null) {
                            view.showAoiTabIndex(vo.getAoiIndexList());
                        }
                    }
                });
    }

    @Override
    public void updateAoiTabIndex(String aoiIdAndNames) {
        Observable.fromCallable(() -> {
            Map<String, String> param = new HashMap<>();
            param.put("aoiIdNames", aoiIdAndNames);
            return (AoiTabUpdateIndexVO) ApiRequestProxy.acquireVO(new AoiTabUpdateIndexApi(), param, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Unlike the loads, the update also reports failure. done is false for a null
                    // VO or either failed status, and the sent string is echoed back so the view
                    // knows which list the outcome refers to.
                    boolean done = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.onUpdateAoiTabIndex(done, aoiIdAndNames);
                    }
                });
    }
}
