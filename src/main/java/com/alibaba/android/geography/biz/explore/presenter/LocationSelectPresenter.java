/*
 * Loads the AOI fences near a coordinate for a location picker and reports them to a view.
 * requestNearbyFences lets only one query run at a time. The query runs on an Rx io thread through
 * ApiRequestProxy, and the outcome is delivered on the Android main thread to ILocationSelectView.
 */
package com.alibaba.android.geography.biz.explore.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.PostFencesNearByApi;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostFencesNearByVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class LocationSelectPresenter {

    private ILocationSelectView mView;

    /**
     * Busy flag, set by requestNearbyFences before a query starts and cleared in the result
     * callback, so calls made while a query is pending are dropped rather than queued.
     */
    private AtomicBoolean mNearRequest = new AtomicBoolean(false);
    private Subscription mNearSubscription;

    public LocationSelectPresenter(ILocationSelectView view) {
        mView = view;
    }

    public void requestNearbyFences(final double lon, final double lat, final int distance) {
        // getAndSet makes the check and the claim one atomic step, so of two racing callers only
        // the one that sees false sends the request.
        if (!mNearRequest.getAndSet(true)) {
            requestNearbyFencesInternal(lon, lat, distance);
        }
    }

    private void requestNearbyFencesInternal(final double lon, final double lat, final int distance) {
        mNearSubscription = Observable.fromCallable(new Callable<PostFencesNearByVO>() {
            @Override
            public PostFencesNearByVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                // Latitude and longitude go as decimal strings under lat and lng; lon is the value
                // sent as lng.
                param.put("lat", Double.toString(lat));
                param.put("lng", Double.toString(lon));
                param.put("distance", Integer.toString(distance));
                return (PostFencesNearByVO) ApiRequestProxy
                        .acquireVO(new PostFencesNearByApi(), param, null);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<PostFencesNearByVO>() {
            @Override
            public void call(PostFencesNearByVO postFencesNearByVO) {
                // success is true only when the VO is non-null and both its Mtop and business
                // flags pass.
                boolean success = !(postFencesNearByVO == null ||
                        !postFencesNearByVO.isMtopSuccess() ||
                        !postFencesNearByVO.isBizSuccess());
                // The flag is cleared before the view is told, so the view may start a new query
                // from inside onNearbyFencesLoaded.
                mNearRequest.set(false);
                if (mView != null) {
                    // On failure the view gets a null list rather than an empty one.
                    mView.onNearbyFencesLoaded(success, success ? postFencesNearByVO.getAois() : null);
                }
            }
        });
    }

    /**
     * Receives one call per delivered result, with ok false and a null list when the response
     * failed.
     */
    public interface ILocationSelectView {

        void onNearbyFencesLoaded(boolean ok, List<AoiBean> fences);

    }

}
