/*
 * Abstract presenter that reads the current location and AOI from the shared AMapManager, requests
 * header data through RainbowDataRouter and pushes each result to a FeedView. A location refresh
 * comes back through a callback into onLocationResult, which copies the manager's values into
 * fields before reporting the refresh state. AtomicBoolean flags keep duplicate fence-meet,
 * claimable-user and star-wall requests from starting while one is running; each flag is cleared
 * when the API answer arrives or the AOI id is found invalid. The constructor registers with
 * EventBus, so destroy must be called to unregister. Subclasses supply refreshData and the
 * publish-event handler.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.LocationCallback2;
import com.amap.api.location.AMapLocation;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FeedPresenter {
    protected static final String TAG = "FeedPresenter";
    public static final int MODE_NORMAL = 0;
    public static final int MODE_REFRESH = 1;
    public static final int PAGE_SIZE = 20;

    private final FeedPresenter.FeedView view;
    /**
     * Copied from AMapManager by syncLocation and sent with the fence-meet and AOI-summary
     * requests.
     */
    public double latitude;
    public double longitude;

    /**
     * refreshFenceMeet sets this with getAndSet, so a second call during a running request only
     * marks refreshPending. It is cleared on the API answer, on an invalid AOI, or on a location
     * failure.
     */
    private AtomicBoolean fenceMeetLoading = new AtomicBoolean(false);
    /**
     * claimableLoading and starWallLoading guard loadClaimableUsers and loadStarWall in the same
     * way. Each is cleared when the API answer or the invalid-id shortcut reports to the view.
     */
    private AtomicBoolean claimableLoading = new AtomicBoolean(false);
    private AtomicBoolean starWallLoading = new AtomicBoolean(false);

    private LocationCallback2 locationCallback;
    private final AMapManager aoiManager;
    /**
     * Empty until syncLocation copies the manager's AOI id. The request methods check it with
     * AMapManager.isValidAoiID before calling the server.
     */
    protected String aoiId = "";
    private String aoiName = "";
    /**
     * Records that refreshFenceMeet was called while a fence-meet request was running. The API
     * callback clears it and reruns refreshFenceMeet once.
     */
    private boolean refreshPending;

    /**
     * Placeholder post whose content type the constructor sets to refresh_divider.
     */
    protected FeedPostBean refreshDividerPost = new FeedPostBean();

    /**
     * Three synthetic AOI entries whose badge flags are written by updateBadgeStates and combined
     * by hasBadge.
     */
    protected AoiIndexBean friendFeedAoi = new AoiIndexBean();
    protected AoiIndexBean allAoi = new AoiIndexBean();
    protected AoiIndexBean currentFenceAoi = new AoiIndexBean();
    protected boolean fromLogin = false;

    /**
     * The presenter drives these callbacks. Result callbacks receive null when the AOI id is
     * invalid or no located AOI exists.
     */
    public interface FeedView {
        void requestLocationPermission();

        void setLocation(String aoiName);

        /**
         * The localState values passed here are 0 while still locating, 1 after a usable location
         * and 2 on any other failure.
         */
        void onLocalRefreshStateChanged(int localState, int errCode, String errMsg);

        /**
         * fromCache is true for cached results and also for requestFenceMeet's invalid-id
         * shortcut, where name and info are null.
         */
        void onHomePageHeadLoader(
                final String aoiID,
                final String aoiName,
                final Object info,
                boolean fromCache
        );

        void onClaimableUsersLoaded(List<ClaimableUserBean> claimableUsers);

        void onStarWallLoaded(List<SubStarFaceRankContent> starsList);

        void onAoiSummaryLoaded(AoiFeedHeadBean aoiInfo);

        void onAoiConfigLoaded(boolean isSuccess, AoiConfigBean bean);

        void onFenceMeetLoaded(String aoiId, List<AoiMeetHomeUserBean> users, boolean fromCache);

        void onUserSelfProfileLoaded(UserHomePageVO pageVO, boolean fromCache);
    }

    public FeedPresenter(@NonNull FeedPresenter.FeedView view) {
        // The divider post gets an empty detail plus the refresh_divider content type.
        PostModel model = new PostModel();
        PostContentDetail detail = new PostContentDetail();
        model.setPostDetail(detail);
        model.setOtherContentType("refresh_divider");
        refreshDividerPost.setPost(model);

        // All three entries share id -1 and differ only in their localized display names.
        friendFeedAoi.setAoiId(String.valueOf(-1));
        friendFeedAoi.setAoiName(RBApplication.getInstance().getString(R.string.friend_feeds));

        allAoi.setAoiId(String.valueOf(-1));
        allAoi.setAoiName(RBApplication.getInstance().getString(R.string.entrance_all));

        currentFenceAoi.setAoiId(String.valueOf(-1));
        currentFenceAoi.setAoiName(RBApplication.getInstance().getString(R.string.current_fence));

        // Forwards every location result to onLocationResult after logging it. callbackId is not
        // used.
        locationCallback = (success, errCode, errMsg, callbackId) -> {
            LogUtils.w(TAG, "request location called back: success ? " + success + ", error code=" + errCode + " msg = " + errMsg);
            FeedPresenter.this.onLocationResult(success, errCode, errMsg);
        };

        this.view = view;
        aoiManager = AMapManager.getInstance();
        // EventBus keeps a reference to this presenter until destroy unregisters it.
        EventBus.getDefault().register(this);
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public abstract void refreshData();

    /**
     * Copies the AOI id, name and coordinates from the shared manager into the fields that later
     * requests read. It must run before any request that should use the current location.
     */
    protected void syncLocation() {
        aoiId = aoiManager.getAoiID();
        aoiName = aoiManager.getAoiName();
        latitude = aoiManager.getLatitude();
        longitude = aoiManager.getLongitude();
    }

    /**
     * True if any of the three entries has a badge.
     */
    public boolean hasBadge() {
        return friendFeedAoi.hasBadge() ||
                allAoi.hasBadge() ||
                currentFenceAoi.hasBadge();
    }

    /**
     * Error code 12 asks the view for permission. Other failures report state 2, or state 0 when
     * stillLocating is set. Success syncs location and reports state 1.
     */
    protected void onLocationResult(boolean success, int errCode, String errMsg) {
        // stillLocating marks the manager's in-progress error code.
        boolean stillLocating = (AMapManager.ERROR_LOCATING == errCode);

        // 错误码-256且已有有效aoi时按成功处理
        if (!success && (!stillLocating || !AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID()))) {
            if (errCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                view.requestLocationPermission();
            } else {
                view.onLocalRefreshStateChanged(stillLocating ? 0 : 2, errCode, errMsg);
            }
            // Clears the fence-meet guard so a later refreshFenceMeet can start a request after a
            // failed fix.
            fenceMeetLoading.set(false);
            return;
        }
        // Reached on success, or while still locating with a valid AOI already held. For example,
        // success false with ERROR_LOCATING and a valid cached id syncs the fields and reports
        // state 1.
        syncLocation();
        view.setLocation(aoiManager.getCityAoiName());
        view.onLocalRefreshStateChanged(1, errCode, errMsg);

    }

    public void loadClaimableUsers() {
        // getAndSet checks and sets in one atomic step, so a call made before the answer arrives
        // does nothing. Unlike refreshFenceMeet it keeps no pending retry, and it uses aoiId as
        // last synced without calling syncLocation.
        if (!claimableLoading.getAndSet(true)) {
            requestClaimableUsers(aoiId);
        }
    }

    public void loadStarWall() {
        // Same guard for the star wall. The flag is cleared inside requestStarWall.
        if (!starWallLoading.getAndSet(true)) {
            requestStarWall(aoiId);
        }
    }

    public void loadUserProfile() {
        // Both cached and API profiles reach the view, marked by fromCache, so the view may be
        // called twice for one load.
        RainbowDataRouter.getUserSelfProfile(new RainbowDataRouter.LoadCallback<UserHomePageVO>() {
            @Override
            public void onApiLoaded(String requestId, UserHomePageVO data) {
                view.onUserSelfProfileLoaded(data, false);
            }

            @Override
            public void onCacheLoaded(UserHomePageVO data) {
                view.onUserSelfProfileLoaded(data, true);
            }
        });
    }

    /**
     * 获取当前aoi的围栏聚合主页数据
     */
    public void refreshFenceMeet() {
        // Syncs first so the validity check and the request both use current manager values.
        syncLocation();
        if (!AMapManager.isValidAoiID(aoiId)) {
            //聚合信息直接忽略
            return;
        }

        // Only the first caller starts a request and reports state 1. Any number of calls made
        // while it runs collapse into one pending rerun.
        if (!fenceMeetLoading.getAndSet(true)) {
            requestFenceMeet(aoiId, latitude, longitude);
            view.setLocation(aoiManager.getCityAoiName());
            view.onLocalRefreshStateChanged(1, 0, "");
        } else {
            refreshPending = true;
        }
    }

    public void refreshLocation() {
        // The result comes back asynchronously through locationCallback into onLocationResult.
        aoiManager.refreshLocation(locationCallback);
    }

    /**
     * 查询aoi基本信息，会更新view
     */
    public void requestAoiSummary() {
        // A null summary is reported both when no located AOI exists and when the synced aoiId is
        // invalid.
        if (AMapManager.getInstance().getLocatedAoi() == null) {
            view.onAoiSummaryLoaded(null);
            LogUtils.w(TAG, "requestMySelfInfo, no aoi info.");
            return;
        }
        if (!AMapManager.isValidAoiID(aoiId)) {
            view.onAoiSummaryLoaded(null);
            return;
        }

        // Uses the fields from the last syncLocation plus the manager's ad code. Cached results
        // are ignored, so only the API answer reaches the view.
        RainbowDataRouter.getAoiInfo(aoiId, AMapManager.getInstance().getAdCode(), longitude, latitude, new RainbowDataRouter.LoadCallback<AoiFeedHeadBean>() {
            @Override
            public void onApiLoaded(String requestId, AoiFeedHeadBean data) {
                view.onAoiSummaryLoaded(data);
            }

            @Override
            public void onCacheLoaded(AoiFeedHeadBean data) {
            }
        });
    }

    /**
     * Clears claimableLoading on each exit shown here: an invalid id reports null at once, and
     * otherwise the API callback reports the list.
     */
    public void requestClaimableUsers(String aoiID) {
        if (!AMapManager.isValidAoiID(aoiID)) {
            claimableLoading.set(false);
            view.onClaimableUsersLoaded(null);
            return;
        }

        RainbowDataRouter.getClaimableUsers(aoiID, new RainbowDataRouter.LoadCallback<List<ClaimableUserBean>>() {
            @Override
            public void onApiLoaded(String requestId, List<ClaimableUserBean> data) {
                claimableLoading.set(false);
                view.onClaimableUsersLoaded(data);
            }

            @Override
            public void onCacheLoaded(List<ClaimableUserBean> data) {
            }
        });
    }

    /**
     * Because the callback captures the final aoiId parameter, it reports the id the request was
     * made for even if the field changes before the answer arrives.
     */
    private void requestFenceMeet(final String aoiId, double latitude, double longitude) {
        LogUtils.i(TAG, "refresh fence meet, aoiId = " + aoiId);
        if (!AMapManager.isValidAoiID(aoiId)) {
            LogUtils.w(TAG, "refresh fence meet, no aoi info.");
            // Reports an empty head flagged as cached and releases the guard so later refreshes
            // can run.
            view.onHomePageHeadLoader(aoiId, null, null, true);
            fenceMeetLoading.set(false);
            return;
        }

        RainbowDataRouter.getHomePageHead(aoiId, latitude, longitude, new RainbowDataRouter.KeyedLoadCallback<Object>() {
            @Override
            public void onCacheLoaded(String requestId, Object data) {
                // Cached data reaches the view without releasing the guard, so only the API answer
                // ends the request.
                view.onHomePageHeadLoader(aoiId, requestId, data, true);
            }

            @Override
            public void onApiLoaded(String requestId, String aoiName, Object data) {
                LogUtils.i(TAG, "refresh fence meet loaded, aoiId = " + aoiId);
                // The guard is released before the rerun, so the pending refreshFenceMeet can
                // start a new request instead of marking itself pending again.
                fenceMeetLoading.set(false);
                view.onHomePageHeadLoader(aoiId, aoiName, data, false);
                if(refreshPending){
                    refreshPending = false;
                    refreshFenceMeet();
                }
            }
        });
    }

    /**
     * fromLogin is only stored here. Subclasses read the protected field.
     */
    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    private void requestStarWall(final String aoiID) {
        // Same invalid-id shortcut as requestClaimableUsers: the guard is released and null is
        // reported.
        if (!AMapManager.isValidAoiID(aoiID)) {
            starWallLoading.set(false);
            view.onStarWallLoaded(null);
            return;
        }

        RainbowDataRouter.getStarWall(aoiID, new RainbowDataRouter.LoadCallback<List<SubStarFaceRankContent>>() {

            @Override
            public void onCacheLoaded(List<SubStarFaceRankContent> data) {
            }

            @Override
            public void onApiLoaded(String requestId, List<SubStarFaceRankContent> data) {
                starWallLoading.set(false);
                view.onStarWallLoaded(data);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public abstract void onPublishStateEvent(PostPublishEvent event);

    /**
     * Copies each of the three badge flags from the model and returns true if any changed. For
     * example, friend feed going from false to true with the others unchanged returns true, while
     * identical flags return false.
     */
    public boolean updateBadgeStates(BadgeModel badge) {
        boolean stateChanged = false;
        boolean followFriendsState = badge.isFriendFeed();
        if (followFriendsState != friendFeedAoi.hasBadge()) {
            friendFeedAoi.setHasBadge(followFriendsState);
            stateChanged = true;
        }
        boolean recommendState = badge.isRecommendFeed();
        if (recommendState != allAoi.hasBadge()) {
            allAoi.setHasBadge(recommendState);
            stateChanged = true;
        }

        boolean userAoiState = badge.isUserAoiFeed();
        if (userAoiState != currentFenceAoi.hasBadge()) {
            currentFenceAoi.setHasBadge(userAoiState);
            stateChanged = true;
        }
        return stateChanged;
    }
}
