/*
 * Presenter that runs the home-page network requests on the RxJava IO scheduler and hands each
 * result to a FeedView on the Android main thread. Most request kinds have an AtomicBoolean guard:
 * the public entry point claims it with getAndSet(true), and the worker or its result callback
 * releases it, so a call made while the guard is held is dropped. The aoiId, latitude and
 * longitude fields are copied from the location manager only by updateLocation, which refreshFeed,
 * refreshFenceMeet and the location callback run. The other loaders use the last copy. setFeedView
 * must supply the view before any load, because most result paths call it directly.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import android.content.Context;

import com.alibaba.android.map.LocationCallback2;
import com.amap.api.location.AMapLocation;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.HomePageSelfHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.community.AoiSummaryApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityAoiConfigApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityClaimableUsersApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityFeedSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityHasFeedApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityStarWallApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiMeetSeeHomePageAoiMeetApi;
import com.alibaba.android.rainbow_data_remote.model.community.AoiSummaryVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityAoiConfigVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityClaimableUsersVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityHasFeedVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityStarWallVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetSeeHomePageAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;

import java.util.Date;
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
 * 首页feed流加载presenter
 */
public class FeedPresenter2 implements FeedLoader {

    private static final String TAG = "FeedPresenter";

    /**
     * Null until updateLocation first runs, so loads that start before then take the invalid-id
     * paths.
     */
    private String aoiId;
    private double longitude, latitude;
    /**
     * Sent as the "pageSize" string, "20".
     */
    private final int pageSize = 20;
    /**
     * Zero asks for the first page. Each successful page response replaces it with the server's
     * next cursor.
     */
    private long nextCursor = 0;
    /**
     * Set by refreshFeed and reused by loadMoreFeed, so every page after a refresh sends the same
     * timestamp.
     */
    private long lastRefreshTime = 0;
    private FeedView view;
    private Context context;
    /**
     * Kept so that cancel can unsubscribe the feed request in flight.
     */
    private Subscription feedSubscription;
    private AtomicBoolean feedLoading = new AtomicBoolean(false);
    private AtomicBoolean claimableLoading = new AtomicBoolean(false);
    private AtomicBoolean starWallLoading = new AtomicBoolean(false);
    private AtomicBoolean aoiConfigLoading = new AtomicBoolean(false);
    private AtomicBoolean fenceMeetLoading = new AtomicBoolean(false);
    private AMapManager locationManager;
    /**
     * Set by refreshLocation and read later by the location callback as the view's animation flag,
     * so a second refreshLocation call before the callback overwrites it.
     */
    private boolean localRefresh;
    private LocationCallback2 locationCallback = new LocationCallback2() {
        @Override
        public void onCompleted(boolean success, int code, String errMsg, int from) {
            LogUtils.w(TAG, "request location called back: success ? " + success + ", error code=" + code);
            if (success) {
                updateLocation();
                view.setLocation(locationManager.getCityAoiName());
                view.onLocalRefreshStateChanged(1, localRefresh);
            } else {
                if (code == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                    // 没有定位权限
                    view.requestLocationPermission();
                } else {
                    // 定位失败
                    view.onLocalRefreshStateChanged(2, localRefresh);
                }
                fenceMeetLoading.set(false);
            }

        }
    };
    /**
     * Stamped when a fence meet request starts, so its result callback can report the elapsed
     * milliseconds.
     */
    private long fenceRequestTime;

    /**
     * The location manager singleton is taken with the application context, while the given
     * context is kept for the lookup in refreshFenceMeet.
     */
    public FeedPresenter2(Context context) {
        this.context = context;
        locationManager = AMapManager.getInstance(context.getApplicationContext());
    }

    private void resetPaging() {
        lastRefreshTime = 0;
        nextCursor = 0;
    }

    /**
     * Reached only from checkAoiHasFeed with the AOI config guard already held. An invalid id
     * releases the guard without telling the view.
     */
    private void loadAoiConfig(String aoiId) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            aoiConfigLoading.set(false);
            return;
        }

        Observable.fromCallable(new Callable<CommunityAoiConfigVO>() {
            @Override
            public CommunityAoiConfigVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("aoiId", aoiId);
                return (CommunityAoiConfigVO) ApiRequestProxy.acquireVO(new CommunityAoiConfigApi(), param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityAoiConfigVO>() {
                    @Override
                    public void call(CommunityAoiConfigVO vo) {
                        aoiConfigLoading.set(false);
                        // A response counts as success only when it is non-null and both of its
                        // success flags hold.
                        boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                        if (success) {
                            AoiConfigBean configBean = vo.getConfigBean();
                            // On a successful response without a config, a default bean stamped
                            // with this aoiId goes to the view, so success always delivers a
                            // non-null bean.
                            if (configBean == null) {
                                // 未返回配置时使用默认配置
                                configBean = new AoiConfigBean();
                                configBean.setAoiId(aoiId);
                            }
                            view.onAoiConfigLoaded(true, configBean);
                        } else {
                            aoiConfigLoading.set(false);
                            view.onAoiConfigLoaded(false, null);
                        }
                    }
                });
    }

    private void updateLocation() {
        aoiId = locationManager.getAoiID();
        latitude = locationManager.getLatitude();
        longitude = locationManager.getLongitude();
    }


    /**
     * First step of requestAoiConfig. The config is fetched only when this request succeeds and
     * reports that the AOI has no feed. Every other outcome releases the guard and reports failure
     * to the view. For example, hasFeed true gives onAoiConfigLoaded(false, null).
     */
    private void checkAoiHasFeed(String aoiId) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            // 非合法aoiid
            aoiConfigLoading.set(false);
            view.onAoiConfigLoaded(false, null);
            return;
        }

        Observable.fromCallable(new Callable<CommunityHasFeedVO>() {
            @Override
            public CommunityHasFeedVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("aoiId", aoiId);
                return (CommunityHasFeedVO) ApiRequestProxy.acquireVO(new CommunityHasFeedApi(), param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityHasFeedVO>() {
                    @Override
                    public void call(CommunityHasFeedVO vo) {
                        boolean success = vo != null && vo.isMtopSuccess()
                                && vo.isBizSuccess();
                        if (success && !vo.isHasFeed()) {
                            loadAoiConfig(aoiId);
                        } else {
                            aoiConfigLoading.set(false);
                            view.onAoiConfigLoaded(false, null);
                        }
                    }
                });
    }

    /**
     * Builds one page request from cursor, page size, optional aoiId and timestamp. The result
     * only dismisses the loading indicator, stores the next cursor on success and releases the
     * feed guard. For example, a refresh at time T sends cursor 0 with timestamp T. If the
     * response carries next cursor 20, the next loadMoreFeed sends cursor 20 with timestamp T.
     * After a failure the cursor is unchanged, so the next page call repeats the same cursor.
     */
    private void fetchFeedPage(final String aoiId, final long cursor, final long refreshTime, final boolean fromUserRefresh) {
        new Date();
        if (fromUserRefresh) {
            // A user refresh brackets the load-time analytics: true when the request starts, false
            // when its result arrives.
            AnalyticsTracker.recordFeedLoadTime(true);
        }
        // The subscription is stored so that cancel can stop this request and release the guard.
        feedSubscription = Observable.fromCallable(() -> {

            Map<String, String> param = new HashMap<>();
            param.put("cursor", Long.toString(cursor));
            param.put("pageSize", Long.toString(pageSize));
            // An invalid or null id leaves the aoiId key out entirely, which is how
            // requestFeedWithoutAoi's null reaches the server.
            if (AMapManager.isValidAoiID(aoiId)) {
                param.put("aoiId", aoiId);
            }
            param.put("timestamp", Long.toString(refreshTime));

            RainbowDataRouter.getAoiTabIndex(null);

            CommunityFeedSeeByPageApi originApi = new CommunityFeedSeeByPageApi();
            return (CommunityFeedSeeByPageVO) ApiRequestProxy.acquireVO(originApi, param, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    // The loading indicator is dismissed whether or not the request succeeded.
                    view.dissmissLoad();
                    if (fromUserRefresh) {
                        AnalyticsTracker.recordFeedLoadTime(false);
                    }
                    if (success) {
                        nextCursor = vo.getNextCursor();
                    }
                    feedLoading.set(false);
                });
    }

    /**
     * An invalid id gives the view a null list and releases the guard without a request. Otherwise
     * the guard is released whatever the result, and the time since fenceRequestTime is reported
     * only when it is positive.
     */
    private void loadFenceMeet(final String aoiId, final double latitude, final double longitude) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            view.refreshFenceMeet(null, true);
            fenceMeetLoading.set(false);
            return;
        }
        Observable.fromCallable(new Callable<AoiMeetSeeHomePageAoiMeetVO>() {
            @Override
            public AoiMeetSeeHomePageAoiMeetVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("aoiId", aoiId);
                param.put("latitude", Double.toString(latitude));
                param.put("longitude", Double.toString(longitude));
                return (AoiMeetSeeHomePageAoiMeetVO) ApiRequestProxy.acquireVO(new AoiMeetSeeHomePageAoiMeetApi(),
                        param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AoiMeetSeeHomePageAoiMeetVO>() {
                    @Override
                    public void call(AoiMeetSeeHomePageAoiMeetVO vo) {
                        boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                        // A failed response leaves the view's fence meet list unchanged.
                        if (success && view != null) {
                            view.refreshFenceMeet(vo.getList(), true);
                        }
                        fenceMeetLoading.set(false);
                        long delay = System.currentTimeMillis() - fenceRequestTime;
                        if (delay > 0) {
                            AnalyticsTracker.reportFenceLoadTime(delay);
                        }
                    }
                });
    }

    /**
     * There is no guard, so each call issues its own request. A failure passes null to the view,
     * and innerCall is always true from here.
     */
    private void loadSelfProfile() {
        Observable.fromCallable(new Callable<UserHomePageVO>() {
            @Override
            public UserHomePageVO call() throws Exception {
                return (UserHomePageVO) ApiRequestProxy.acquireVO(new HomePageSelfHomePageApi(),
                        null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserHomePageVO>() {
                    @Override
                    public void call(UserHomePageVO vo) {
                        boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                        LogUtils.i(TAG, success ? vo.toString() : "request self info failed.");
                        if (view != null) {
                            view.refreshMySelfInfo(success ? vo : null, true);
                        }
                    }
                });
    }

    /**
     * An invalid id gives the view null at once. A failed response releases the guard but does not
     * call the view, so only a successful response replaces the star wall.
     */
    private void fetchStarWall(final String aoiId) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            starWallLoading.set(false);
            view.onStarWallLoaded(null);
            return;
        }
        Observable.fromCallable(new Callable<CommunityStarWallVO>() {
            @Override
            public CommunityStarWallVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("aoiId", aoiId);
                return (CommunityStarWallVO) ApiRequestProxy.acquireVO(new CommunityStarWallApi(), param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityStarWallVO>() {
                    @Override
                    public void call(CommunityStarWallVO vo) {
                        starWallLoading.set(false);
                        boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                        if (success) {
                            view.onStarWallLoaded(vo.getStarWallUsers());
                        } else {
                        }

                    }
                });
    }

    /**
     * Only the feed page request is cancelled, and its feed guard released; all other requests run
     * on. The field is cleared, so a repeated call does nothing.
     */
    @Override
    public void cancel() {
        if (feedSubscription != null && !feedSubscription.isUnsubscribed()) {
            feedSubscription.unsubscribe();
            feedSubscription = null;
            feedLoading.set(false);
        }
    }

    /**
     * True from the moment any of the three feed entry points claims the guard until its page
     * result arrives or cancel drops it.
     */
    public boolean isRequesting() {
        return feedLoading.get();
    }

    /**
     * Uses the aoiId from the last updateLocation. requestClaimableUsers releases the guard.
     */
    @Override
    public void loadClaimableUsers() {
        if (!claimableLoading.getAndSet(true)) {
            requestClaimableUsers(aoiId);
        }
    }

    /**
     * Continues from nextCursor with the timestamp of the last refresh. The page result is not a
     * user refresh, so no load-time analytics are recorded.
     */
    @Override
    public void loadMoreFeed() {
        if (!feedLoading.getAndSet(true)) {
            fetchFeedPage(aoiId, nextCursor, lastRefreshTime, false);
        }
    }

    @Override
    public void loadStarWall() {
        if (!starWallLoading.getAndSet(true)) {
            fetchStarWall(aoiId);
        }
    }

    /**
     * Unguarded, unlike the other loaders.
     */
    @Override
    public void loadUserProfile() {
        loadSelfProfile();
    }

    /**
     * The location is copied before the guard check, so a refresh that is dropped while a page
     * loads still updates aoiId and the coordinates.
     */
    @Override
    public void refreshFeed() {
        updateLocation();
        if (!feedLoading.getAndSet(true)) {
            // Paging is reset before the new timestamp is stamped, so the request below always
            // sends cursor 0 with the fresh time.
            resetPaging();
            lastRefreshTime = System.currentTimeMillis();
            fetchFeedPage(aoiId, nextCursor, lastRefreshTime, true);
        }
    }

    /**
     * Returns before touching the guard when the manager has no located AOI. Otherwise the view
     * shows the location name and the animated state 1 at once, before the meet result arrives.
     */
    @Override
    public void refreshFenceMeet() {
        updateLocation();
        if (AMapManager.getInstance(context).getLocatedAoi() == null) {
            LogUtils.w(TAG, "refresh fence meet, no aoi info.");
            return;
        }

        if (!fenceMeetLoading.getAndSet(true)) {
            // Stamped before the request starts, so the reported delay covers the whole round
            // trip.
            fenceRequestTime = System.currentTimeMillis();

            loadFenceMeet(aoiId, latitude, longitude);
            view.setLocation(locationManager.getCityAoiName());
            view.onLocalRefreshStateChanged(1, true);
        }
    }

    /**
     * The result arrives later through locationCallback.
     */
    public void refreshLocation(boolean fromLocalRefresh) {
        this.localRefresh = fromLocalRefresh;
        locationManager.refreshLocation(locationCallback);
    }

    /**
     * checkAoiHasFeed or loadAoiConfig releases the guard on every path that ends in a result.
     */
    @Override
    public void requestAoiConfig() {
        if (!aoiConfigLoading.getAndSet(true)) {
            checkAoiHasFeed(aoiId);
        }
    }

    /**
     * Unguarded. It reads the AOI id, area code and coordinates straight from the manager
     * singleton instead of the cached fields, so it uses the current location even when
     * updateLocation has not run. A failed response does not call the view.
     */
    @Override
    public void requestAoiSummary() {
        if (AMapManager.getInstance().getLocatedAoi() == null) {
            LogUtils.w(TAG, "requestMySelfInfo, no aoi info.");
            return;
        }

        Observable.fromCallable(new Callable<AoiSummaryVO>() {
            @Override
            public AoiSummaryVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("aoiId", AMapManager.getInstance().getAoiID());

                Map<String, String> conditions = new HashMap<>();
                conditions.put("adcode", AMapManager.getInstance().getAdCode());
                conditions.put("longitude", AMapManager.getInstance().getLongitude() + "");
                conditions.put("latitude", AMapManager.getInstance().getLatitude() + "");
                // The conditions are sent as one JSON string holding "adcode", "longitude" and
                // "latitude", with the coordinates turned into text by string concatenation.
                param.put("conditions", JSON.toJSONString(conditions));


                return (AoiSummaryVO) ApiRequestProxy.acquireVO(new AoiSummaryApi(),
                        param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AoiSummaryVO>() {
                    @Override
                    public void call(AoiSummaryVO vo) {
                        boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();

                        if (success) {
                            view.onAoiSummaryLoaded(vo.getBean());
                        }
                    }
                });
    }

    /**
     * Public, so it can be called without claiming the guard, but it still releases the guard. An
     * invalid id gives the view null. A failed response releases the guard without calling the
     * view.
     */
    public void requestClaimableUsers(final String aoiId) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            claimableLoading.set(false);
            view.onClaimableUsersLoaded(null);
            return;
        }
        Observable.fromCallable(new Callable<CommunityClaimableUsersVO>() {
            @Override
            public CommunityClaimableUsersVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("aoiId", aoiId);
                return (CommunityClaimableUsersVO) ApiRequestProxy.acquireVO(new CommunityClaimableUsersApi(),
                        param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityClaimableUsersVO>() {
                    @Override
                    public void call(CommunityClaimableUsersVO vo) {
                        claimableLoading.set(false);
                        boolean success = vo != null && vo.isMtopSuccess()
                                && vo.isBizSuccess();
                        if (success) {
                            view.onClaimableUsersLoaded(vo.getClaimableUsers());
                        }
                    }
                });
    }

    /**
     * Loads friend feeds through RainbowDataRouter. Cached results are ignored, and API results go
     * to the view with the fixed code "200", whatever errorCode the router passes.
     */
    public void requestFeed(int pageSize, int page) {
        RainbowDataRouter.getUserFriendFeeds(pageSize, page, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onCacheLoaded(List<FeedPostBean> result) {
            }

            @Override
            public void onApiLoaded(String errorCode, List<FeedPostBean> result) {
                view.refreshFeed("200", result);
            }
        });
    }

    /**
     * Sends the current time instead of lastRefreshTime and continues from nextCursor without
     * resetting paging.
     */
    @Override
    public void requestFeedWithoutAoi() {
        if (!feedLoading.getAndSet(true)) {
            fetchFeedPage(null, nextCursor, System.currentTimeMillis(), false);
        }
    }

    /**
     * Every result path reads this field, so it must be set before the first load.
     */
    public void setFeedView(FeedView view) {
        this.view = view;
    }
}
