/*
 * Loads pages of fence-meet users for the current area and location, plus the signed-in user's
 * avatar and name, and passes the results to a FenceMeetView on the main thread. Area id, latitude
 * and longitude come from AMapManager at construction, and again on refresh when the id is empty.
 * refreshFenceData resets the cursor and stamps the time, and loadMoreFenceData continues from the
 * last cursor with that same time. An AtomicBoolean keeps one page request in flight, and the
 * latest page subscription is kept so cancel can drop its result.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.HomePageSelfHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiMeetSeeAllAoiMeetByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetSeeAllAoiMeetByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FenceMeetPresenterImpl implements FenceMeetPresenter {

    private final Context context;
    private FenceMeetView view;
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private final int PAGE_SIZE = 20;
    private long cursor = 0;

    private String aoiId;
    private long timestamp = 0;
    /**
     * Only the latest page request is tracked here; the subscription made by requestUserInfo is
     * not stored.
     */
    private Subscription subscription;
    private double longitude;
    private double latitude;

    public FenceMeetPresenterImpl(Context context) {
        this.context = context;
        initLocation();
    }

    private void resetPaging() {
        timestamp = 0;
        cursor = 0;
    }

    /**
     * Adds latitude and longitude to the shared paging fields, all sent as strings.
     */
    private Map<String, String> buildParams() {

        Map<String,String> params = new HashMap<>();
        params.put("cursor", Long.toString(cursor));
        params.put("pageSize", Long.toString(PAGE_SIZE));
        params.put("aoiId",aoiId);
        params.put("timestamp", Long.toString(timestamp));

        params.put("latitude", Double.toString(latitude));
        params.put("longitude", Double.toString(longitude));

        return params;
    }

    /**
     * On failure the busy flag is cleared before refreshError, for a refresh and a next page
     * alike. On success the view gets the list first, then the cursor moves to the response's next
     * cursor, and only then is the flag cleared. A page request made from inside the view callback
     * is therefore ignored.
     */
    private void requestData(final Map<String, String> params, final boolean refresh) {
        subscription = Observable.fromCallable(new Callable<AoiMeetSeeAllAoiMeetByPageVO>() {

            @Override
            public AoiMeetSeeAllAoiMeetByPageVO call() throws Exception {
                return  (AoiMeetSeeAllAoiMeetByPageVO) ApiRequestProxy.acquireVO(new AoiMeetSeeAllAoiMeetByPageApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AoiMeetSeeAllAoiMeetByPageVO>() {
            @Override
            public void call(AoiMeetSeeAllAoiMeetByPageVO vo) {
                if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                    requesting.set(false);
                    if (view != null) {
                        view.refreshError();

                    }
                    return;
                }

                if (view != null) {
                    if (refresh) {
                        view.refreshData(vo.getList());
                    } else {
                        view.addData(vo.getList());
                    }

                }
                cursor = vo.getNextCursor();
                LogUtils.i("dev","mRequesting false");
                requesting.set(false);
            }
        });
    }

    @Override
    public void cancel() {
        if (subscription!=null&&!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Overwrites aoiId, latitude and longitude together, even with an empty id from the map
     * manager.
     */
    public void initLocation() {
        aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();
        latitude = AMapManager.getInstance(context.getApplicationContext()).getLatitude();
        longitude = AMapManager.getInstance(context.getApplicationContext()).getLongitude();

    }

    @Override
    public void loadMoreFenceData() {
        //当前一个请求尚在等待时, 不再触发新的加载更多行为
        if (requesting.getAndSet(true)) {
            return;
        }
        requestData(buildParams(), false);
    }

    @Override
    public void refreshFenceData() {
        //当前一个请求尚在等待时,不再触发新的刷新请求
        if (requesting.getAndSet(true)) {
            return;
        }
        //当前用户没有aoiId, 代表未获取定位

        if (TextUtils.isEmpty(aoiId)) {
            initLocation();
        }



        // With still no area id after re-reading the location, frees the busy flag and reports
        // refreshError without calling the API.
        if (TextUtils.isEmpty(aoiId)) {
            requesting.set(false);
            if (view != null) {
                view.refreshError();
            }
            return;
        }
        resetPaging();
        timestamp = System.currentTimeMillis();
        requestData(buildParams(), true);
    }

    //获取当前用户的个人信息
    public void requestUserInfo() {
        // Uses the cached avatar and name when both are present. Otherwise it fetches the self
        // home page off the main thread and fills the view only for a successful response with a
        // home page bean, doing nothing on failure.
        String avatar = UserManager.getInstance().getUserAvatar();
        String userName = UserManager.getInstance().getUserName();
        if (avatar != null && userName != null) {
            view.fillUserInfo(avatar, userName);
        } else {
            Observable.fromCallable(() -> {
                return (UserHomePageVO) ApiRequestProxy.acquireVO(new HomePageSelfHomePageApi(), null, null);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
                if (vo != null && vo.getHomePageBean() != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    LogUtils.i("user", vo.toString());
                    view.fillUserInfo(vo.getHomePageBean().getUserAvatar(), vo.getHomePageBean().getUserName());
                }
            });
        }

    }

    /**
     * Ignores empty ids, so a known area id is not cleared.
     */
    public void setAoiId(String aoiId) {
        if (TextUtils.isEmpty(aoiId)) {
            return;
        }
        this.aoiId = aoiId;
    }

    public void setFenceMeetView(FenceMeetView view) {
        this.view = view;
    }
}
