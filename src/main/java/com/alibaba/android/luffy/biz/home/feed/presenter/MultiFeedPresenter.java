/*
 * Loads the data behind the home feed screens through one shared presenter: the user's own
 * profile, the current area (AOI) summary and hot posts, the area's people-meet list, and three
 * paged post feeds for friends, the current area and the world. Requests read location values
 * copied in by updateLocationFields. Each request kind claims an AtomicBoolean with getAndSet so
 * only one of that kind runs at a time, and frees it when the API result arrives or the request is
 * cancelled. Results go to whichever FeedCallback was last passed to enter, and every delivery
 * checks it for null because exit detaches it. Each paged feed keeps its own cursor, taken from
 * the last user post of the previous page.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.bean.WorldPostListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiFeedPresenter {

    private FeedCallback view;
    private final String tag = "NewMultiFeedPresenter";
    private static MultiFeedPresenter instance;
    /**
     * Held so clearFeedRequest can cancel the friend, world and area feed requests;
     * feedSubscription is the area feed.
     */
    private rx.Subscription feedSubscription, worldFeedSubscription, friendFeedSubscription, fenceMeetSubscription;

    private MultiFeedPresenter() {
    }

    /**
     * Lazily creates the one instance, and is synchronized so two threads calling at once cannot
     * create two. Every caller shares its cursors, flags and callback, so that state outlives
     * enter and exit.
     */
    public static synchronized MultiFeedPresenter getInstance() {
        if (null == instance) {
            instance = new MultiFeedPresenter();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback without cancelling its requests, so requests already in flight
     * deliver to the new callback.
     */
    public void enter(@NonNull FeedCallback view) {
        this.view = view;
    }

    /**
     * Cancels in-flight feed requests and detaches the callback only if that callback is still the
     * current one, so a late exit from an older screen does not cut off a newer one.
     */
    public void exit(@NonNull FeedCallback callback) {
        if (view == callback) {
            clearFeedRequest();
            view = null;
        }
    }

    public boolean hasBadge() {
        return false;
    }

    private AMapManager locationManager = AMapManager.getInstance();

    //获取当前用户围栏信息
    private String aoiId;
    private String aoiName;
    private double latitude;
    private double longitude;

    /**
     * Page size sent with every friend, area and world feed request.
     */
    public final int pageSize = 20;

    public void loadUserProfile() {
        // The profile can arrive twice, first from cache and then from the API; the boolean passed
        // to the view tells which one this is.
        RainbowDataRouter.getUserSelfProfile(new RainbowDataRouter.LoadCallback<UserHomePageVO>() {
            @Override
            public void onCacheLoaded(UserHomePageVO data) {
                if (null != view)
                    view.onUserSelfProfileLoaded(data, true);
            }

            @Override
            public void onApiLoaded(String apiPath, UserHomePageVO data) {
                if (null != view)
                    view.onUserSelfProfileLoaded(data, false);
            }
        });
    }

    //加载围栏on 阵营 数据
    private boolean fenceMeetPending = false;
    /**
     * fenceMeetPending is set when refreshFenceMeet is called while a fence-meet request is in
     * flight. The running request's API callback then starts exactly one more refresh, however
     * many calls came in meanwhile.
     */
    private AtomicBoolean fenceMeetRequesting = new AtomicBoolean(false);

    public boolean isFeedMeetRequesting() {
        return fenceMeetRequesting.get();
    }

    public void requestAoiHotPosts() {
        // Re-reads the location first, so the area ID that is checked and sent is the current one.
        updateLocationFields();
        if (!AMapManager.isValidAoiID(aoiId)) {
            return;
        }
        // getAndSet checks and claims in one step, so a call made while a request is pending
        // returns without a duplicate. The flag is cleared only in onApiLoaded.
        if (aoiHotPostsRequesting.getAndSet(true)) {
            return;
        }
        // The area this request was made for. If updateLocationFields has moved aoiId to another
        // area before the reply arrives, the reply is dropped, but the in-flight flag is still
        // freed.
        final String currentAoiId = aoiId;
        RainbowDataRouter.getFeedAoiPosts(currentAoiId, new RainbowDataRouter.LoadCallback<List<FeedAoiPostsBean>>() {
            // Cached hot posts are ignored; only the API result reaches the view.
            @Override
            public void onCacheLoaded(List<FeedAoiPostsBean> data) {

            }

            @Override
            public void onApiLoaded(String apiPath, List<FeedAoiPostsBean> data) {
                aoiHotPostsRequesting.set(false);
                if (!TextUtils.isEmpty(currentAoiId) && currentAoiId.equals(aoiId)
                        && view != null) {
                    view.onAoiPostsLoaded(currentAoiId, apiPath, data);
                }
            }
        });
    }

    public void requestAoiSummary() {
        // Without a located area the view gets null. aoiId here is the value copied by the last
        // updateLocationFields; this method does not re-read it.
        if (AMapManager.getInstance().getLocatedAoi() == null) {
            if (null != view)
                view.onAoiSummaryLoaded(null);
            LogUtils.w(tag, "requestMySelfInfo, no aoi info.");
            return;
        }
        if (!AMapManager.isValidAoiID(aoiId)) {
            if (null != view)
                view.onAoiSummaryLoaded(null);
            return;
        }
        // Sends the copied area ID and coordinates along with the manager's ad code. Only the API
        // result is delivered.
        RainbowDataRouter.getAoiInfo(aoiId, AMapManager.getInstance().getAdCode(), longitude, latitude, new RainbowDataRouter.LoadCallback<AoiFeedHeadBean>() {
            @Override
            public void onCacheLoaded(AoiFeedHeadBean data) {
            }

            @Override
            public void onApiLoaded(String apiPath, AoiFeedHeadBean data) {
                if (null != view)
                    view.onAoiSummaryLoaded(data);
            }
        });
    }

    public void refreshLocation() {
        // The result comes back through locationCallback into onLocationCompleted, which copies
        // the new location and updates the view.
        locationManager.refreshLocation(locationCallback);
    }

    /**
     * Area feed paging: fenceFeedsEnded blocks load-more after the last page, and
     * fenceFeedsShowtime is the cursor for the next page.
     */
    private boolean fenceFeedsEnded = false;
    private long fenceFeedsShowtime = 0;
    private AtomicBoolean fenceFeedsRequesting = new AtomicBoolean(false);

    // 0: 朋友, 1: 围栏, 2: 世界
    public boolean isFeedsRequesting(int type) {
        switch (type) {
            case 0:
                return friendFeedsRequesting.get();
            case 1:
                return fenceFeedsRequesting.get();
            case 2:
                return worldFeedsRequesting.get();
            // Any other type code reports that nothing is in flight.
            default:
                return false;
        }
    }

    public boolean isAoiHotPostRequesting() {
        return aoiHotPostsRequesting.get();
    }

    public void refreshFenceMeet() {
        updateLocationFields();
        // With an invalid area the call returns without touching the flag or the view.
        if (!AMapManager.isValidAoiID(aoiId)) {
            return;
        }
        // Only the caller that claims the flag starts a request, and the view then gets the
        // city/area name and refresh state 1 with code 0. A call made while a request is running
        // only marks it pending.
        if (!fenceMeetRequesting.getAndSet(true)) {
            requestFenceMeet(aoiId, latitude, longitude);
            if (view != null) {
                view.setLocation(locationManager.getCityAoiName());
                view.onLocalRefreshStateChanged(1, 0);
            }
        } else {
            fenceMeetPending = true;
        }
    }

    public void requestFenceFeeds(boolean reset) {
        // A reset re-reads the location and reopens paging. A load-more after the last page
        // returns before anything else, even before the area check.
        if (reset) {
            updateLocationFields();
            fenceFeedsEnded = false;
        } else if (fenceFeedsEnded) {
            return;
        }
        // With no valid area the view still gets a cache-style result with path "invalid_aoi": the
        // cached area feed on a reset, or null on a load-more. The in-flight flag is not claimed
        // here.
        if (!AMapManager.isValidAoiID(aoiId)) {
            if (null != view)
                view.onFenceFeeds(true, "invalid_aoi", reset ? RainbowDataRouter.getFenceFeedsCache() : null, reset);
            return;
        }
        if (fenceFeedsRequesting.getAndSet(true)) {
            return;
        }
        //如果只是刷新则把指针设为0
        long pointer = 0;
        // A reset restarts from cursor 0; a load-more continues from the showtime of the last user
        // post in the previous page.
        if (reset) {
            fenceFeedsShowtime = 0;
        } else {
            pointer = fenceFeedsShowtime;
        }
        // consumePageSlot is always called first, so the first area request after clearFeedRequest
        // uses up the slot even when it is a load-more. Cache is requested only when the slot was
        // free and this is a reset. For example, a reset on a fresh start gives useCache true, and
        // the next reset gives false.
        boolean useCache = consumePageSlot(1) && reset;
        feedSubscription = RainbowDataRouter.getFenceFeeds(aoiId, longitude, latitude, pointer, pageSize, useCache,
                new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
                    @Override
                    public void onCacheLoaded(List<FeedPostBean> data) {
                        if (null != view)
                            view.onFenceFeeds(true, "200", data, reset);
                    }

                    @Override
                    public void onApiLoaded(String apiPath, List<FeedPostBean> data) {
                        fenceFeedsRequesting.set(false);
                        // The cursor moves only when the page contains a user post. A user post
                        // whose showtime is 0 marks the end, so later load-more calls return early
                        // until a reset.
                        if (data != null && data.size() > 0) {
                            PostModel model = findLatestUserPost(data);
                            if (null != model) {
                                fenceFeedsShowtime = model.getShowtime();
                                if (fenceFeedsShowtime == 0) {
                                    fenceFeedsEnded = true;
                                }
                            }
                        }
                        // The view is notified even for null or empty data.
                        if (null != view)
                            view.onFenceFeeds(false, apiPath, data, reset);
                    }
                });
    }

    private long worldFeedsShowtime = 0;
    private AtomicBoolean worldFeedsRequesting = new AtomicBoolean(false);

    /**
     * Unlike the area feed, there is no location check and no end flag, so a load-more keeps
     * sending the last known cursor.
     */
    public void requestWorldFeed(boolean reset) {
        if (worldFeedsRequesting.getAndSet(true)) {
            return;
        }
        long pointer = 0;
        if (reset) {
            worldFeedsShowtime = 0;
        } else {
            pointer = worldFeedsShowtime;
        }
        // Same slot rule as the area feed, using slot 2.
        boolean useCache = consumePageSlot(2) && reset;
        worldFeedSubscription = RainbowDataRouter.getWorldFeeds(pointer, pageSize, useCache,
                new RainbowDataRouter.LoadCallback<WorldPostListBean>() {
                    @Override
                    public void onCacheLoaded(WorldPostListBean data) {
                        if (data == null) {
                            return;
                        }
                        if (view != null) {
                            view.onWorldFeeds(true, "200", data, reset);
                        }
                    }

                    @Override
                    public void onApiLoaded(String apiPath, WorldPostListBean data) {
                        worldFeedsRequesting.set(false);
                        // The cursor advances only when the page holds a user post. A null
                        // response reaches the view with path "-1" and no data.
                        if (data != null) {
                            List<FeedPostBean> list = data.getFeedPostDetailModelList();
                            PostModel model = findLatestUserPost(list);
                            if (null != model) {
                                worldFeedsShowtime = model.getShowtime();
                            }
                            if (view != null) {
                                view.onWorldFeeds(false, apiPath, data, reset);
                            }
                        } else {
                            if (view != null) {
                                view.onWorldFeeds(false, "-1", null, reset);
                            }
                        }
                    }
                }
        );
    }

    private long friendFeedsGmtCreate = 0;
    private AtomicBoolean friendFeedsRequesting = new AtomicBoolean(false);

    public void requestFriendFeed(boolean reset) {
        // The Throwable makes the log record the caller's stack trace on every call.
        LogUtils.w(tag, "requestFriendFeed " + reset + ", requesting: " + friendFeedsRequesting, new Throwable());
        if (friendFeedsRequesting.getAndSet(true)) {
            return;
        }
        long pointer = 0;
        if (reset) {
            friendFeedsGmtCreate = 0;
        } else {
            pointer = friendFeedsGmtCreate;
        }
        // Same slot rule, using slot 0.
        boolean useCache = consumePageSlot(0) && reset;
        friendFeedSubscription = RainbowDataRouter.getFriendFeeds(pointer, pageSize, useCache,
                new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
                    @Override
                    public void onCacheLoaded(List<FeedPostBean> data) {
                        if (null != view)
                            view.onFriendFeeds(true, "200", data, reset);
                    }

                    @Override
                    public void onApiLoaded(String apiPath, List<FeedPostBean> data) {
                        friendFeedsRequesting.set(false);
                        LogUtils.w(tag, "onApiLoaded " + apiPath + ", data: " + (data == null ? "null" : data.size()));
                        // Friend paging uses the post's creation time as its cursor rather than
                        // its showtime.
                        if (data != null && data.size() > 0) {
                            PostModel model = findLatestUserPost(data);
                            if (null != model)
                                friendFeedsGmtCreate = model.getGmtCreate();
                        }
                        LogUtils.w(tag, "onApiLoaded mFeedView " + view);
                        if (null != view)
                            view.onFriendFeeds(false, apiPath, data, reset);
                    }
                });
    }

    /**
     * Cancels each feed request whose subscription is still live and frees its in-flight flag so
     * the next call can start. A flag whose subscription has already finished is left as it is.
     * The new pageFlags array lets the next reset of each feed ask for cache again.
     */
    public void clearFeedRequest() {
        if (feedSubscription != null && !feedSubscription.isUnsubscribed()) {
            feedSubscription.unsubscribe();
            feedSubscription = null;
            fenceFeedsRequesting.set(false);
        }
        if (worldFeedSubscription != null && !worldFeedSubscription.isUnsubscribed()) {
            worldFeedSubscription.unsubscribe();
            worldFeedSubscription = null;
            worldFeedsRequesting.set(false);
        }
        if (friendFeedSubscription != null && !friendFeedSubscription.isUnsubscribed()) {
            friendFeedSubscription.unsubscribe();
            friendFeedSubscription = null;
            friendFeedsRequesting.set(false);
        }
        pageFlags = new boolean[]{false, false, false};
    }


    /**
     * Every request reads these copies, so the location they use changes only when this runs.
     */
    protected void updateLocationFields() {
        aoiId = locationManager.getAoiID();
        aoiName = locationManager.getAoiName();
        latitude = locationManager.getLatitude();
        longitude = locationManager.getLongitude();
    }

    private AtomicBoolean aoiHotPostsRequesting = new AtomicBoolean(false);

    /**
     * Passed to refreshLocation; only success and code are forwarded.
     */
    private LocationCallback2 locationCallback = (success, code, result, extra) -> {
        LogUtils.w(tag, "request location called back: success ? " + success + ", error code=" + code);
        onLocationCompleted(success, code);
    };

    protected void onLocationCompleted(boolean success, int code) {
        LogUtils.i(tag, "onLocationCompleted " + success + ", " + code);
        final int state;
        // state is 1 when a locating error was reported, and 0 otherwise.
        if (AMapManager.ERROR_LOCATING == code) {
            state = 1;
        } else {
            state = 0;
        }
        // The new location is used when locating succeeded, or when it failed with ERROR_LOCATING
        // while the manager still holds a valid area ID; the view then gets state 1. Otherwise the
        // view gets 0 for a locating error or 2 for other failures. For example, success=false,
        // code=ERROR_LOCATING and no valid area gives (0, code).
        if (success || (state != 0 && AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID()))) {
            updateLocationFields();
            LogUtils.i(tag, "onLocationCompleted aoiid: " + aoiId + ", feed view:" + view);
            if (null != view) {
                view.setLocation(locationManager.getCityAoiName());
                view.onLocalRefreshStateChanged(1, code);
            }
        } else {
            if (null != view) {
                view.onLocalRefreshStateChanged(state != 0 ? 0 : 2, code);
            }
            // Frees the fence-meet flag so a later refreshFenceMeet can start a request.
            fenceMeetRequesting.set(false);
        }
    }

    private void requestFenceMeet(final String aoiId, double latitude, double longitude) {
        LogUtils.i(tag, "refresh fence meet, aoiId = " + aoiId);
        // For an invalid area the view gets a null cache-style result, and the flag the caller
        // claimed is released.
        if (!AMapManager.isValidAoiID(aoiId)) {
            LogUtils.w(tag, "refresh fence meet, no aoi info.");
            if (view != null) {
                view.onFenceMeetLoaded(aoiId, null, true);
            }
            fenceMeetRequesting.set(false);
            return;
        }
        // Cache results reach the view marked fromCache=true, and the API result marked false.
        fenceMeetSubscription = RainbowDataRouter.getFenceMeet(aoiId, latitude, longitude, new RainbowDataRouter.LoadCallback<List<AoiMeetHomeUserBean>>() {
            @Override
            public void onCacheLoaded(List<AoiMeetHomeUserBean> data) {
                if (view != null) {
                    view.onFenceMeetLoaded(aoiId, data, true);
                }
            }

            @Override
            public void onApiLoaded(String apiPath, List<AoiMeetHomeUserBean> data) {
                LogUtils.i(tag, "refresh fence meet loaded, aoiId = " + aoiId);
                fenceMeetRequesting.set(false);
                if (view != null) {
                    view.onFenceMeetLoaded(aoiId, data, false);
                }
                // The flag is freed before the rerun so refreshFenceMeet can claim it again.
                // pending is cleared first so the rerun happens only once.
                if (fenceMeetPending) {
                    fenceMeetPending = false;
                    refreshFenceMeet();
                }
            }
        });
    }

    /**
     * Scans from the end and returns the last post whose model is a user post. Returns null for a
     * null or empty list, or when no post is a user post.
     */
    private PostModel findLatestUserPost(List<FeedPostBean> posts) {
        if (null == posts || posts.isEmpty()) {
            return null;
        }
        for (int i = posts.size() - 1; i >= 0; i--) {
            FeedPostBean p = posts.get(i);
            PostModel m = p.getPost();
            if (m != null && m.isUserPost()) {
                return m;
            }
        }
        return null;
    }

    /**
     * One flag per feed type, at the same indexes isFeedsRequesting uses. A flag is true once that
     * type has used its cache slot since the last clearFeedRequest.
     */
    private boolean[] pageFlags = new boolean[]{false, false, false};

    /**
     * 对于同一类型的Feed，只会消耗一个Slot.
     *
     * @param type 0 朋友, 1 围栏, 2 世界
     * @return true, 代表Slot可用，false表示不可用
     */
    private boolean consumePageSlot(int type) {
        // A type outside 0–2 throws ArrayIndexOutOfBoundsException; the three callers pass 0, 1
        // and 2.
        boolean b = !pageFlags[type];
        if (b) {
            pageFlags[type] = true;
        }
        return b;
    }

    private long getLatestWorldShowtime() {
        WorldPostListBean data = RainbowDataRouter.getCachedWorldFeeds();
        if (data == null) {
            return 0;
        }
        PostModel model = findLatestUserPost(data.getFeedPostDetailModelList());
        if (model == null) {
            return 0;
        }
        return model.getShowtime();
    }
}
