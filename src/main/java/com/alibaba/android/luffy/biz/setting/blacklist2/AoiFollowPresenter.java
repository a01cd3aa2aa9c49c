/*
 * Loads and pages two lists of areas for a view, the areas the user follows and recommended nearby
 * areas, and sends follow and unfollow requests. Each call builds its request on an io thread and
 * handles the response on the main thread. Two AtomicBoolean flags allow one request per list at a
 * time: each is set before the request and cleared when a response arrives. Paging state lives in
 * cursor and offset, which are reset on refresh and advanced from the last item of each successful
 * page.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import android.text.TextUtils;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.UserAoiCancelFollowApi;
import com.alibaba.android.rainbow_data_remote.api.UserAoiFollowAoiApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiRecommendListApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiSubscribeListApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiSubscribeListVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiCancelFollowVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowAoiVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AoiFollowPresenter {
    /**
     * Sent as limit for both list requests.
     */
    private static final int PAGE_SIZE = 20;

    private AoiListView view;
    /**
     * Guards requestAoiFollowList. getAndSet(true) lets only the first caller through until the
     * response callback clears the flag.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Same guard, for requestRecommendAoiList.
     */
    private AtomicBoolean recommendLoading = new AtomicBoolean(false);
    /**
     * gmtCreate of the last followed area received; 0 asks for the first page.
     */
    private long cursor = 0;
    /**
     * The offset reported by the last recommended area received, not a count of items; 0 asks for
     * the first page.
     */
    private int offset = 0;
    /**
     * Kept so cancel can stop the follow-list request.
     */
    private Subscription aoiFollowSubscription;
    private Subscription recommendSubscription;

    public void setView(AoiListView view) {
        this.view = view;
    }

    private void fetchAoiFollowList(final boolean refresh) {
        // Reset before the request is built, because the callable reads cursor when it runs on the
        // io thread.
        if (refresh) cursor = 0;
        aoiFollowSubscription =
                rx.Observable.fromCallable(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("limit", Integer.toString(PAGE_SIZE));
                    params.put("gmtCreate", Long.toString(cursor));
                    return (AoiSubscribeListVO) ApiRequestProxy.acquireVO(new AoiSubscribeListApi(), params, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aoiFollowListVO -> {
                    loading.set(false);

                    if (!BaseVO.isVOSuccess(aoiFollowListVO)) return;

                    List<AoiSubscribeBean> aois = aoiFollowListVO.getAoiList();
                    if (aois != null && aois.size() > 0) {
                        // The next page starts after the last item: a page ending with gmtCreate
                        // 1500 sends gmtCreate=1500 on the next call. An empty or missing list
                        // leaves the cursor unchanged.
                        cursor = aois.get(aois.size() - 1).getGmtCreate();
                    }

                    // The view gets the list as returned, which may be null even on a successful
                    // response.
                    if (view != null) view.updateAoiFollow(aoiFollowListVO.getAoiList(), refresh);
                });
    }

    /**
     * Stops only the follow-list request; the recommend request and any follow or unfollow call
     * keep running.
     */
    public void cancel() {
        if (aoiFollowSubscription != null && !aoiFollowSubscription.isUnsubscribed()) {
            aoiFollowSubscription.unsubscribe();
            aoiFollowSubscription = null;
        }
    }

    public void cancelFollowAoi(final String aoiId) {
        // An empty id returns without sending a request and without a view callback.
        if (TextUtils.isEmpty(aoiId)) return;

        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("aoiId", aoiId);
            return (UserAoiCancelFollowVO) ApiRequestProxy.acquireVO(new UserAoiCancelFollowApi(), params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(userAoiCancelFollowVO -> {
            boolean success = false;
            if (null != userAoiCancelFollowVO) {
                // Success needs a non-null VO whose mtop and biz results are both successful;
                // anything else is reported to the view as a failure.
                if (userAoiCancelFollowVO.isMtopSuccess() && userAoiCancelFollowVO.isBizSuccess()) {
                    success = true;
                }
            }

            view.onDisFollowAoiResponse(aoiId, success);
        });
    }

    /**
     * There is no in-flight guard here, so each call sends its own request and gets its own
     * callback.
     */
    public void followAoi(final String aoiId, final String aoiName) {
        if (TextUtils.isEmpty(aoiId)) return;

        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("aoiId", aoiId);
            params.put("aoiName", aoiName);
            return (UserAoiFollowAoiVO) ApiRequestProxy.acquireVO(new UserAoiFollowAoiApi(), params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(userAoiFollowAoiVO -> {
            boolean success = false;
            if (null != userAoiFollowAoiVO) {
                if (userAoiFollowAoiVO.isMtopSuccess() && userAoiFollowAoiVO.isBizSuccess()) {
                    success = true;
                }
            }

            view.onFollowAoiResponse(aoiId, success);
        });
    }

    public void requestAoiFollowList(final boolean refresh) {
        // A call made while a follow-list request is running is dropped without any callback.
        if (loading.getAndSet(true)) return;

        fetchAoiFollowList(refresh);
    }

    public void requestRecommendAoiList(final boolean refresh) {
        if (recommendLoading.getAndSet(true)) return;

        // Reset before the request is built, because the callable reads offset on the io thread.
        if (refresh) offset = 0;
        recommendSubscription =
                rx.Observable.fromCallable(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("limit", Integer.toString(PAGE_SIZE));
                    params.put("offset", Integer.toString(offset));

                    // If reading the location throws NumberFormatException, the request is still
                    // sent, without lat, or without lng only if the second read failed.
                    try {
                        params.put("lat", Double.toString(AMapManager.getInstance().getLatitude()));
                        params.put("lng", Double.toString(AMapManager.getInstance().getLongitude()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    return (AoiSubscribeListVO) ApiRequestProxy.acquireVO(new AoiRecommendListApi(), params, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recommendAoiListVO -> {
                    recommendLoading.set(false);

                    if (!BaseVO.isVOSuccess(recommendAoiListVO)) return;

                    List<AoiSubscribeBean> aois = recommendAoiListVO.getAoiList();
                    if (aois != null && aois.size() > 0) {
                        // The next recommend page continues from the offset carried by the last
                        // item; an empty page keeps the old offset.
                        offset = aois.get(aois.size() - 1).getOffset();
                    }

                    if (view != null) view.requestRecommendAoiList(aois, refresh);
                });
    }

}
