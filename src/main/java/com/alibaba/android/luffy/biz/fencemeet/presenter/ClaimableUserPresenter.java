/*
 * Fetches pages of claimable users for the device's current area id and hands them to a
 * ClaimableUserView. refreshData resets paging, stamps the current time and asks for the first
 * page. loadMore reuses that timestamp together with the cursor returned by the last response. An
 * AtomicBoolean lets only one request run at a time, and each result is delivered on the main
 * thread.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AllStrangerAoiMeetApi;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AllStrangerAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ClaimableUserPresenter {

    private static final long PAGE_SIZE = 20L;

    private ClaimableUserView view;
    private String aoiId;
    private long cursor;
    private long timestamp;
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private final Context context;

    public ClaimableUserPresenter(Context context) {
        this.context = context;
        // The area id may still be empty here; refreshData reads it again before giving up.
        aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();
    }

    private void resetPaging() {
        timestamp = 0;
        cursor = 0;
    }

    /**
     * Builds the request from the shared paging state, so before any refresh both cursor and
     * timestamp are sent as 0.
     */
    private Map<String, String> buildParams() {

        Map<String,String> params = new HashMap<>();
        params.put("cursor", Long.toString(cursor));
        params.put("pageSize", Long.toString(PAGE_SIZE));
        params.put("aoiId",aoiId);
        params.put("timestamp", Long.toString(timestamp));

        return params;
    }

    /**
     * Runs the API call on an io thread and handles the result on the main thread. The busy flag
     * is cleared first, so the view callbacks may start a new request. A null or unsuccessful
     * response is reported as onRefreshError whether it was a refresh or a next page. On success
     * the cursor moves to the next page even when no view is attached.
     */
    private void requestData(final Map<String, String> params, final boolean refresh) {
        Observable.fromCallable(new Callable<AllStrangerAoiMeetVO>() {
            @Override
            public AllStrangerAoiMeetVO call() throws Exception {
                return (AllStrangerAoiMeetVO) ApiRequestProxy.acquireVO(new AllStrangerAoiMeetApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AllStrangerAoiMeetVO>() {
            @Override
            public void call(AllStrangerAoiMeetVO vo) {
                requesting.set(false);
                if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                    if (view != null) {
                        view.onRefreshError();
                    }
                    return;
                }
                if (view != null) {
                    if (refresh) {
                        view.onDataListLoaded(vo.getList());
                    } else {
                        view.onMoreDataLoaded(vo.getList());
                    }

                }
                cursor = vo.getNextCursor();
            }
        });
    }

    /**
     * Returns without effect while a request is pending, and does not check the area id.
     */
    public void loadMore() {
        if (requesting.getAndSet(true)) {
            return;
        }
        requestData(buildParams(), false);
    }

    public void refreshData() {
        if (requesting.getAndSet(true)) {
            return;
        }
        if (TextUtils.isEmpty(aoiId)) {
            aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();
        }
        if (TextUtils.isEmpty(aoiId)) {
            requesting.set(false);
            if (view != null) {
                view.onRefreshError();
            }
            return;
        }
        // The timestamp is set after the reset, so every later page of this refresh sends the same
        // request time.
        resetPaging();
        timestamp = System.currentTimeMillis();
        requestData(buildParams(), true);
    }

    public void setClaimableUserListView(ClaimableUserView view) {
        this.view = view;
    }


    public interface ClaimableUserView {

        void onDataListLoaded(List<ClaimableUserBean> list);

        void onMoreDataLoaded(List<ClaimableUserBean> list);

        void onRefreshError();
    }
}
