/*
 * Hosts the home screen's three feed tabs (0 friends, 1 fence, 2 world) in a ViewPager under a
 * title bar and a pull-to-refresh layout, and passes data between the shared MultiFeedPresenter
 * and MultiTabFeedPagerAdapter. Pull gestures, tab changes, EventBus events and connectivity
 * broadcasts end up in requestFeedsForTab or the presenter's fence requests, and results come back
 * through feedDataListener, which ends the refresh and hands each list to the adapter by tab
 * index. onCreate registers with EventBus and the connectivity receiver and picks the start tab;
 * onViewCreated attaches feedDataListener, builds the views, then fires the first requests;
 * onDestroyView detaches the listener. Pending flags queue one repeat of a fence request that was
 * already in flight, replayed when its callback arrives.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.home.aoilabel.AoiLabelBean;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.home.feed.event.LocationCompleteEvent;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.AoiChangedEvent;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.home.feed.presenter.FeedCallback;
import com.alibaba.android.luffy.biz.home.feed.presenter.MultiFeedPresenter;
import com.alibaba.android.luffy.biz.home.feed.view.FeedRefreshHeader;
import com.alibaba.android.luffy.biz.home.feed.view.MultiTabTitleLayout;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.AoiLightedAlertDialog;
import com.alibaba.android.luffy.widget.dialog.FirstPostShareDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.bean.WorldPostListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MessageDialog;
import com.alibaba.rainbow.commonui.view.TextTabIndicatorView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页多动态流主Fragment
 */
public class MultiTabFeedFragment extends BaseFragment implements FeedView {

    /**
     * Read both as a fragment argument and as a preference: initCurrentTab prefers the argument,
     * and onPageSelected writes the chosen tab back to preferences so the next launch reopens it.
     */
    private static final String KEY_TAB_INDEX = "key_home_feed_tab_index";

    private static final String TAG = "MultiTabFeedFg";

    /**
     * Refresh timeout in milliseconds: 20 * 1000 = 20000, so a pull-to-refresh with no response is
     * closed after 20 seconds by refreshTimeoutRunnable.
     */
    private static final long K = 20 * 1000;

    private ViewPager viewPager;
    private MultiTabFeedPagerAdapter feedPagerAdapter;

    private ListView publishListView;

    /**
     * Tab index used to pick a feed in requestFeedsForTab (0 friends, 1 fence, 2 world);
     * onPageSelected keeps it equal to the pager's current item.
     */
    private int currentTabIndex;

    private SmartRefreshLayout refreshLayout;
    private FeedRefreshHeader refreshHeader;

    MultiTabTitleLayout titleLayout;

    private Bundle savedInstanceState;

    private FeedListener feedActionCallback;

    private MultiFeedPresenter feedManager;

    private UserHomePageBean userHomePageBean;

    /**
     * Set while a locating result is awaited; the first of onLocationCompleteEvent or onAoiChanged
     * to arrive clears it and reloads the fence AOI data if tab 1 is showing.
     */
    private boolean pendingLocationRefresh;
    /**
     * Set in onAoiChanged when a hot-posts request is already in flight; onAoiPostsLoaded clears
     * it and sends exactly one more request.
     */
    private boolean pendingAoiHotPostsRefresh;
    /**
     * Turned on when a load-more page of the world feed comes back null or empty, and read by
     * isLoadMoreFinished.
     */
    private boolean noMoreWorldFeeds;
    /**
     * When true, the next scroll report for position 0 with a non-negative offset triggers
     * autoRefresh and clears the flag.
     */
    private boolean pendingAutoRefresh = false;
    private boolean firstLoad = true;
    /**
     * Both flags work like pendingAoiHotPostsRefresh: onFenceFeeds and onFenceMeetLoaded each
     * replay their request once and clear their flag.
     */
    private boolean pendingFenceFeedRefresh;
    private boolean pendingFenceMeetRefresh;
    private boolean unusedFlag = false;
    /**
     * True from a programmatic switchTab until the pager reaches SCROLL_STATE_IDLE; meanwhile
     * onPageScrolled does not drive the title indicator, which moveToTab already animates.
     */
    private boolean tabSwitching = false;

    /**
     * Starts true so the first CONNECTIVITY_ACTION delivery is ignored; registering for this
     * sticky broadcast delivers the current state at once, which is not a change.
     */
    private boolean skipNextConnectivityChange = true;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (skipNextConnectivityChange) {
                    skipNextConnectivityChange = false;
                    return;
                }
                // Refreshes only when no current AOI is known and the network is now up, so a
                // connection regained after a failed first load reloads the feeds.
                if (AMapManager.getInstance().getCurrentAoi() == null && NetworkUtils.isNetworkAvailable(getContext())) {
                    //有网络了，自动刷新
                    autoRefresh();
                }
            }
        }
    };

    private MessageDialog locationSettingDialog;

    /**
     * Passing tab 0 with total 0 clears the header tips and ends the refresh without a count
     * message.
     */
    private Runnable refreshTimeoutRunnable = () -> finishRefreshWithTips(0, 0);

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        this.savedInstanceState = savedInstanceState;
        // Must run before the view is built, since initViewPager and moveToTab read
        // currentTabIndex.
        initCurrentTab();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; both use the same context lookup.
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        feedManager = MultiFeedPresenter.getInstance();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(connectivityReceiver);
        if (feedPagerAdapter != null) {
            feedPagerAdapter.onDestory();
        }
        super.onDestroy();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fg_home_new_feed;
    }

    @Override
    protected void onViewCreated(View view) {
        feedManager = MultiFeedPresenter.getInstance();
        // Paired with exit in onDestroyView; feedDataListener touches the views and adapter built
        // just after, in initContentViews.
        feedManager.enter(this.feedDataListener);
        initContentViews(view);
        firstRequestData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        feedManager.exit(feedDataListener);
    }

    private void initContentViews(View view) {
        // TitleLayout
        initTitleLayout(view);
        publishListView = view.findViewById(R.id.fhnf_publish_lv);
        // RefreshLayout
        initRefreshLayout(view);
        // ViewPager
        initViewPager(view);
        // Needs titleLayout and refreshHeader, so it runs only after the title and refresh layouts
        // are found.
        adjustTitleForStatusBar();
    }

    private void initTitleLayout(View view) {
        titleLayout = view.findViewById(R.id.fhnf_title);
        titleLayout.setListeners(avartar -> {
            // 点击头像菜单
            RBActivityLauncherUtils.enterUserHomeActivity(getActivity(), UserManager.getInstance().getUid());
        });
        titleLayout.setRefreshListener(v -> {
            // 判断是否开启位置访问权限
            if (!AMapManager.isLocationServiceEnabled()) {
                showLocationSettingDialog();
                return;
            }
            // Status 0 goes to the title before locating starts; status 2 is the value
            // feedDataListener treats as a failure.
            titleLayout.onLocalRefreshStateChanged(0);
            if (!AMapManager.hasLocationPermission()) {
                // Without permission the request goes through LocationPermissionCallback; with
                // permission the presenter re-locates at once.
                AMapManager.requestLocationPermission(new LocationPermissionCallback(this));
            } else {
                // 刷新Fence数据
                refreshLocation();
            }
        });
        titleLayout.setIndicatorEventListener(new TextTabIndicatorView.IndicatorListener() {
            @Override
            public boolean onIndicatorChange(int position) {
                // 第二个Tab时判断是否具有定位权限
                if (position == 1 && !AMapManager.hasLocationPermission()) {
                    feedDataListener.requestLocationPermission();
                    return false;
                } else {
                    switchTab(position);
                    return true;
                }
            }

            @Override
            public void onIndicatorClicked(int position) {

            }
        });
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.fhnf_smart_refresh);
        // 禁止越界回弹
        refreshLayout.setEnableOverScrollBounce(false);
        // 关闭事件加载更多
        refreshLayout.setEnableLoadmore(false);
        // 设置下拉刷新时内容需要可点击
        refreshLayout.setDisableContentWhenRefresh(false);
        // 设置刷新监听，超时后结束刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // The fence tab uses refreshData, which also re-locates and reloads the meet list, AOI
            // summary and hot posts before the feed; other tabs reload only their feed.
            if (currentTabIndex == 1) {
                refreshData();
            } else {
                requestCurrentTabFeeds(true);
            }
            feedPagerAdapter.setUserRefreshedData(currentTabIndex, true);
            // Removing before posting keeps a single pending timeout, so repeated pulls restart
            // the 20-second window instead of stacking timers.
            this.refreshLayout.removeCallbacks(refreshTimeoutRunnable);
            this.refreshLayout.postDelayed(refreshTimeoutRunnable, K);
        });
        refreshHeader = view.findViewById(R.id.fhnf_refresh_header);
    }

    private void initViewPager(View view) {
        viewPager = view.findViewById(R.id.fhnf_viewpager);
        // A limit of 2 keeps all three pages alive, so switching tabs never rebuilds a page or
        // loses its list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Adapter
        feedPagerAdapter = new MultiTabFeedPagerAdapter(feedListCallback);
        // The adapter gets feedActionCallback only here, so setFeedActionCallback must be called
        // before the view is created to reach the pages.
        feedPagerAdapter.setFeedActionCallback(feedActionCallback);
        feedPagerAdapter.setSavedInstanceState(savedInstanceState);
        feedPagerAdapter.setCurrentPosition(currentTabIndex);
        viewPager.setAdapter(feedPagerAdapter);
        //初始化tab Index
        moveToTab(currentTabIndex);
    }

    @Override
    public void autoRefresh() {
        // Skipped while a refresh is running so the timeout and request are not restarted;
        // autoRefresh(0) starts with no delay.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh(0);
        }
    }

    @Override
    public void setFromLogin(boolean fromLogin) {
    }

    @Override
    public void setForeground(boolean foreground) {
    }

    @Override
    public void setCameraGuideVisiable(int cameraGuideVisiable) {
    }

    @Override
    public FeedRecycleViewAdapter getAdapter() {
        return null;
    }

    @Override
    public void updateFaceMessage() {
        // 不需要处理
    }

    @Override
    public boolean hasBadge() {
        // Returns false until the presenter has been fetched in onStart or onViewCreated.
        if (feedManager != null) {
            return feedManager.hasBadge();
        } else {
            return false;
        }
    }

    @Override
    public ListView getPublishListView() {
        return publishListView;
    }

    @Override
    public void setFeedActionCallback(FeedListener callback) {
        this.feedActionCallback = callback;
    }

    @Override
    public void scrollPostTo(long postId, int postPosition) {
        if (feedPagerAdapter != null) {
            // Acts on the visible tab, while scrollToPost below takes the tab from its feedType
            // argument.
            feedPagerAdapter.scrollPostTo(currentTabIndex, postId, postPosition);
        }
    }

    @Override
    public void scrollToPost(int feedType, long postId) {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.scrollToPost(feedType, postId);
        }
    }

    @Override
    public View getViewFor(int feedType, long postId) {
        return feedPagerAdapter != null ? feedPagerAdapter.getView(feedType, postId) : null;
    }

    @Override
    public void resetMuteState(boolean isMute) {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.resetMuteState(currentTabIndex, isMute);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isLoadMoreFinished() {
        // Only the world tab (2) can report the end of its list. noMoreWorldFeeds is cleared
        // whenever the world feed is refreshed.
        int pos = viewPager.getCurrentItem();
        if (pos == 2) {
            return noMoreWorldFeeds;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadMore() {
        if (feedManager == null) {
            return;
        }
        // When the current tab has no posts yet, this sends a full refresh instead of asking for
        // the next page.
        requestCurrentTabFeeds(!feedPagerAdapter.hasData(currentTabIndex));
    }

    @Override
    public boolean showLiveInDetailView() {
        // Live content in the detail view is only allowed when the world tab is showing.
        return viewPager.getCurrentItem() == 2;
    }

    @Override
    public void stopFeedPlay() {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.stopCurrentVideo(currentTabIndex);
        }
    }

    @Override
    public boolean isShowCameraGuide() {
        return false;
    }

    @Override
    public void refreshFenceFeedsAfterLocating() {
        // Only raises the flag; the AOI reload happens when a location or AOI event arrives.
        pendingLocationRefresh = true;
    }

    @Override
    public void refreshLocation() {
        if (feedManager == null) {
            return;
        }
        LogUtils.i(TAG, "refreshLocation");
        feedManager.refreshLocation();
    }

    @Override
    public void resetCurrentAoi(AoiLabelBean aoiLabelBean) {

    }

    @Override
    public void resetAoiLabel(List<AoiIndexBean> aoiList) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChanged(AvatarInfo avatarInfo) {
        // Null events and empty URLs are ignored; the cached profile bean is updated too, so later
        // reads match the new avatar.
        if (avatarInfo != null && !TextUtils.isEmpty(avatarInfo.getAvatarUrl())) {
            titleLayout.setAvatarUrl(avatarInfo.getAvatarUrl());
            //修改本地的值
            if (userHomePageBean != null) {
                userHomePageBean.setUserAvatar(avatarInfo.getAvatarUrl());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationCompleteEvent(LocationCompleteEvent event) {
        if (pendingLocationRefresh) {
            pendingLocationRefresh = false;
            // 当前为附近并具有Aoi时刷新Aoi数据
            if (viewPager.getCurrentItem() == 1 && AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
                requestAoiData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCareOperationEvent(FriendCareState careState) {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.onCareOperationEvent(careState);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSheildListEvent(IgnoredUserState sheildListEvent) {
        if (feedManager == null) {
            feedManager = MultiFeedPresenter.getInstance();
        }
        // A changed ignore list can affect every tab, so all three reload from their first page,
        // fence first.
        requestFeedsForTab(true, 1);
        requestFeedsForTab(true, 2);
        requestFeedsForTab(true, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(UidBlackState onCareEvent) {
        if (feedManager == null) {
            feedManager = MultiFeedPresenter.getInstance();
        }
        requestFeedsForTab(true, 1);
        requestFeedsForTab(true, 2);
        requestFeedsForTab(true, 0);
        // Unlike the ignore-list handler, a blacklist change also reloads the fence meet list.
        feedManager.refreshFenceMeet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiChanged(AoiChangedEvent event) {
        LogUtils.i(TAG, "onAoiChanged");
        if (feedManager == null) {
            feedManager = MultiFeedPresenter.getInstance();
        }
        // Same check as onLocationCompleteEvent, so whichever of the two events comes first
        // consumes the pending flag.
        if (pendingLocationRefresh) {
            pendingLocationRefresh = false;
            // 当前为附近并具有Aoi时刷新Aoi数据
            if (viewPager.getCurrentItem() == 1 && AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
                requestAoiData();
            }
        }
        // Only when the fence tab has no posts: for each of the feed, meet and hot-post requests,
        // one already in flight is flagged for replay, otherwise it is sent now.
        if (feedPagerAdapter.isFeedsEmpty(1)) {
            if (feedManager.isFeedsRequesting(1)) {
                pendingFenceFeedRefresh = true;
            } else {
                requestFeedsForTab(true, 1);
            }
            if (feedManager.isFeedMeetRequesting()) {
                pendingFenceMeetRefresh = true;
            } else {
                feedManager.refreshFenceMeet();
            }
            if (feedManager.isAoiHotPostRequesting()) {
                pendingAoiHotPostsRefresh = true;
            } else {
                feedManager.requestAoiHotPosts();
            }
        }
        // Runs on every AOI change, even when the fence tab already has posts.
        titleLayout.refreshLocation();
        feedManager.requestAoiSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishStateEvent(PostPublishEvent event) {
        LogUtils.i(TAG, "onPublishStateEvent " + event.toString());
        // Failed publishes and events without a post are ignored entirely.
        if (!event.success || event.post == null) {
            return;
        }
        PublishRequest request = event.request;
        // The share dialog needs a request whose user had no earlier post; otherwise the AOI
        // dialog is tried, and it shows only when the post is marked first with "y".
        boolean needFirstShare = request != null && !request.isUserHasPost();
        // 用户首次发布时弹出分享弹窗
        if (needFirstShare) {
            Activity top = ActivityStack.getInstance().getTopActivity();
            new FirstPostShareDialog.Builder(top)
                    .setPost(event.post)
                    .setPreview(PostContentDetail.getPreviewUrl(event.post.getPostDetail()))
                    .build().show();
        } else {
            showFirstPublishAoiDialog(event);
        }
        // The new post is wrapped with an empty comment-and-score model, handed to the adapter,
        // and the pager switches to tab 0.
        if (event.request != null) {
            FeedPostBean bean = new FeedPostBean();
            bean.setCommentAndScore(new CommentAndScoreModel());
            bean.setPost(event.post);
            feedPagerAdapter.publishNewPost(bean);
            viewPager.setCurrentItem(0);
        }
    }

    private void showFirstPublishAoiDialog(PostPublishEvent params) {
        if (!"y".equals(params.post.getIsFirst())) {
            return;
        }
        String aoiID = params.post.getAoiId();
        // The current AOI stops being lightable once the user's first post lands in that same AOI.
        if (!TextUtils.isEmpty(aoiID) && aoiID.equals(AMapManager.getInstance().getAoiID())) {
            AMapManager.getInstance().setAoiLightable(false);
        }
        AoiLightedAlertDialog.build(ActivityStack.getInstance().getTopActivity(),
                params.post.getAoiName(),
                params.post.getAoiId(),
                params.post.getCity(),
                null)
                .show();
    }

    @Override
    public void onResumeWhenShowFeed() {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.onResume(currentTabIndex);
        }
    }

    @Override
    public void onPause() {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.onPause();
        }
        // Adapter pages pause before the fragment's own pause runs.
        super.onPause();
    }

    @Override
    public void updateBadgeStates(BadgeModel model) {
        titleLayout.updateBadgeStates(model);
    }

    @Override
    public void startCurrentVideo() {
        if (feedPagerAdapter != null && viewPager != null) {
            // The tab is captured so that, after the 500 ms delay, video starts only if the user
            // has not switched tabs meanwhile.
            final int tabIndex = currentTabIndex;
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tabIndex == currentTabIndex) {
                        feedPagerAdapter.startCurrentVideo(currentTabIndex);
                    }
                }
            }, 500L);
        }
    }

    @Override
    public void smoothScrollToTopAndRefresh(boolean refresh) {
        feedPagerAdapter.smoothScrollToTop();
        if (refresh) {
            autoRefresh();
        }
        // Resets the title to its unscrolled look for the visible tab, since the list is back at
        // the top.
        titleLayout.ensureOriginScrollState(viewPager.getCurrentItem());
    }

    private void loadMoreFeeds(int feedType) {
        LogUtils.i(TAG, "onLoadmore");
        // Skipped when that tab already has a request in flight, so fast scrolling does not send
        // duplicate page requests.
        if (feedManager == null || feedManager.isFeedsRequesting(feedType)) {
            return;
        }
        // Asks for the next page when the list is at its last visible position, and a full refresh
        // otherwise.
        requestCurrentTabFeeds(!feedPagerAdapter.isLastVisiablePosition(feedType));
    }

    private void finishRefreshWithTips(int feedType, int total) {
        // Cancels the timeout so it cannot finish a later refresh early.
        refreshLayout.removeCallbacks(refreshTimeoutRunnable);
        if (feedType == 2) {
            // World tab only: total 0 shows the empty tip, and total 5 shows the count tip with 5;
            // finishRefresh(1) closes after a 1 ms delay, while other tabs clear the tips and
            // close at once.
            refreshHeader.setRefreshTips(total == 0 ? getString(R.string.feed_refresh_toast_empty) : getString(R.string.feed_refresh_toast, total));
            refreshLayout.finishRefresh(1);
        } else {
            refreshHeader.setRefreshTips("");
            refreshLayout.finishRefresh();
        }
    }

    // 下次选中Tab时指示器是否平滑切换
    private boolean smoothTabSwitch = false;

    private void requestCurrentTabFeeds(boolean shouldRefresh) {
        LogUtils.w(TAG, "requestFeeds " + shouldRefresh);
        requestFeedsForTab(shouldRefresh, currentTabIndex);

        if (feedPagerAdapter != null) {
            // Runs after every request for the current tab, refresh or page.
            feedPagerAdapter.resetCurrentVideo();
        }
    }

    private void requestFeedsForTab(boolean shouldRefresh, int feedType) {
        LogUtils.w(TAG, "requestFeeds " + shouldRefresh + ", pos: " + feedType);
        // Only page loads mark the tab as loading more; every feed callback clears it again before
        // checking the data.
        if (feedPagerAdapter != null && !shouldRefresh) {
            feedPagerAdapter.setLoadingMore(feedType, true);
        }
        switch (feedType) {
            case 0:
                feedManager.requestFriendFeed(shouldRefresh);
                break;
            case 2:
                feedManager.requestWorldFeed(shouldRefresh);
                break;
            case 1:
                feedManager.requestFenceFeeds(shouldRefresh);
                break;
            // Indices outside 0 to 2 send no request.
            default:
                break;
        }
    }

    private void moveToTab(int tabPosition) {
        titleLayout.animateToItem(tabPosition);
        viewPager.setCurrentItem(tabPosition);
    }


    private void requestAoiData() {
        requestFeedsForTab(true, 1);
        feedManager.refreshFenceMeet();
        feedManager.requestAoiHotPosts();
        feedManager.requestAoiSummary();
    }

    private void adjustTitleForStatusBar() {
        // From API 23 (M) on, layout is left alone; below it, both top margins shrink by the
        // status bar height, e.g. 60 px with a 24 px bar becomes 36 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        int statusBarHeight = -DisplayUtils.getStatusBarHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
        layoutParams.topMargin += statusBarHeight;
        titleLayout.setLayoutParams(layoutParams);
        layoutParams = (ViewGroup.MarginLayoutParams) refreshHeader.getLayoutParams();
        layoutParams.topMargin += statusBarHeight;
        refreshHeader.setLayoutParams(layoutParams);
    }

    /**
     * 获取feed
     */
    public void refreshData() {
        if (feedManager == null) {
            feedManager = MultiFeedPresenter.getInstance();
        }
        // The fence tab also re-locates and reloads meet users, AOI summary and hot posts before
        // its feed request.
        if (currentTabIndex == 1) {
            refreshLocation();
            feedManager.refreshFenceMeet();
            feedManager.requestAoiSummary();
            feedManager.requestAoiHotPosts();
        }
        requestCurrentTabFeeds(true);
    }

    public void firstRequestData() {
        if (feedManager == null) {
            feedManager = MultiFeedPresenter.getInstance();
        }
        feedManager.loadUserProfile();
        // The fence feed loads here only if a valid AOI is already known; otherwise it waits for
        // onAoiChanged.
        if (AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
            requestAoiData();
        }
        refreshLocation();
        // World and friend feeds load at once, whatever tab is showing.
        requestFeedsForTab(true, 2);
        requestFeedsForTab(true, 0);
    }

    private void switchTab(int tabIndex) {

        // Selecting the visible tab is a no-op, so tabSwitching is never left set without a pager
        // move to clear it.
        if (currentTabIndex == tabIndex) {
            return;
        }
        tabSwitching = true;
        moveToTab(tabIndex);
    }


    private void initCurrentTab() {
        Bundle arguments = getArguments();
        // An explicit argument wins over the saved preference; with neither, tab 0 is used.
        if (arguments != null && arguments.containsKey(KEY_TAB_INDEX)) {
            currentTabIndex = arguments.getInt(KEY_TAB_INDEX);
            LogUtils.i(TAG, "initCurrentTab " + currentTabIndex);
        } else {
            currentTabIndex = PreferenceUtils.getInstance().getInt(KEY_TAB_INDEX, 0);
        }
    }

    private void showLocationSettingDialog() {
        Activity activity = getActivity();
        // No dialog once the activity is gone or finishing; the dialog is built once, kept in the
        // field and shown only if not already visible.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (locationSettingDialog == null) {
            locationSettingDialog = new CommonAlertDialog.Builder(activity)
                    .setMessage(R.string.location_setting_message)
                    .setPositiveButton(
                            R.string.button_start_now,
                            v -> SettingActivity.toLocationSetting(activity))
                    .setNegativeButton(R.string.ignore, null)
                    .build();
        }
        if (!locationSettingDialog.isShowing()) {
            locationSettingDialog.show();
        }
    }

    private FeedListListener feedListCallback = new FeedListListener() {
        @Override
        public void onAutoRefresh(int position) {
            smoothScrollToTopAndRefresh(true);
        }

        @Override
        public void onLoadMore(int position) {
            loadMoreFeeds(position);
        }

        @Override
        public void onRecyclerViewScroll(int position, float offset) {
            if (position == 0) {
                // A pending auto-refresh waits until position 0 reports a non-negative offset,
                // then runs once.
                if (pendingAutoRefresh && offset >= 0) {
                    autoRefresh();
                    pendingAutoRefresh = false;
                }
                titleLayout.changeTitleStateWhenScroll(offset, viewPager.getCurrentItem());
            } else {
                // Other positions force the title into its fully scrolled state.
                titleLayout.ensureFinalScrollState(viewPager.getCurrentItem());
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While a programmatic switch animates, pager offsets must not move the indicator.
            if (tabSwitching) {
                return;
            }
            titleLayout.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.i(TAG, "onPageSelected " + position);
            // Order matters: the old tab's video stops before currentTabIndex changes, and the new
            // tab's starts after the adapter learns the new position.
            feedPagerAdapter.stopCurrentVideo(currentTabIndex);
            currentTabIndex = position;
            feedPagerAdapter.setCurrentPosition(position);
            feedPagerAdapter.startCurrentVideo(currentTabIndex);
            PreferenceUtils.getInstance().putInt(KEY_TAB_INDEX, position);
            // The first visit to a tab with no posts triggers a full refresh.
            if (!feedPagerAdapter.hasData(position)) {
                requestCurrentTabFeeds(true);
            }
            // smoothTabSwitch is one-shot: the permission success path sets it so the indicator
            // animates once, and every other selection jumps.
            if (smoothTabSwitch) {
                smoothTabSwitch = false;
                titleLayout.setCurrentItem(position, true);
            } else {
                titleLayout.setCurrentItem(position, false);
            }
            if (position == 1) {
                if (!AMapManager.isLocationServiceEnabled()) {
                    showLocationSettingDialog();
                } else {
                    AMapManager aMapManager = AMapManager.getInstance();
                    if (AMapManager.isValidAoiID(aMapManager.getAoiID())) {
                        requestAoiData();
                    }
                    // If the presenter is still locating, the AOI reload is deferred to the next
                    // location or AOI event.
                    pendingLocationRefresh = aMapManager.isLocating();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle ends any programmatic switch, so user drags drive the indicator again.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                tabSwitching = false;
            }
        }
    };

    private FeedCallback feedDataListener = new FeedCallback() {
        @Override
        public void onFenceFeeds(boolean success, String resultCode, List<FeedPostBean> data, boolean shouldRefresh) {
            LogUtils.i(TAG, "onFenceFeeds, " + success + ", " + resultCode + ", " + shouldRefresh +
                    ", " + (data == null ? "null" : data.size() + ""));
            // A queued fence request is replayed before this response is handled, whatever its
            // outcome.
            if (pendingFenceFeedRefresh) {
                pendingFenceFeedRefresh = false;
                requestFeedsForTab(true, 1);
            }
            feedPagerAdapter.setLoadingMore(1, false);
            // Null data only ends a running refresh; the lists are left as they were.
            if (data == null) {
                if (refreshLayout.isRefreshing()) {
                    finishRefreshWithTips(1, 0);
                }
                return;
            }
            // The "invalid_aoi" code still replaces the fence list on a refresh, ends the refresh,
            // and skips onFeedRefreshed.
            if ("invalid_aoi".equals(resultCode)) {
                if (shouldRefresh) {
                    feedPagerAdapter.refreshFeedData(data, 1);
                }
                if (refreshLayout.isRefreshing()) {
                    finishRefreshWithTips(1, 0);
                    feedPagerAdapter.doWhenIDLE(currentTabIndex);
                }
                return;
            }
            // Also ends the refresh and clears loading, so early returns leave no spinner running.
            if (isFeedResponseFailed(resultCode, data, 1)) {
                return;
            }
            LogUtils.i(TAG, "onFenceFeeds refreshFeedData");
            if (shouldRefresh) {
                feedPagerAdapter.refreshFeedData(data, 1);
            } else {
                feedPagerAdapter.incrementFeedData(data, 1);
            }
            if (feedActionCallback != null) {
                feedActionCallback.onFeedRefreshed(1);
            }
        }

        @Override
        public void onFriendFeeds(boolean success, String resultCode, List<FeedPostBean> data, boolean shouldRefresh) {
            feedPagerAdapter.setLoadingMore(0, false);
            if (data == null) {
                LogUtils.i(TAG, "onFriendFeeds data is empty");
                if (refreshLayout.isRefreshing()) {
                    finishRefreshWithTips(0, 0);
                }
                return;
            }
            if (isFeedResponseFailed(resultCode, data, 0)) {
                LogUtils.i(TAG, "onFriendFeeds result not ok" + resultCode);
                return;
            }
            LogUtils.i(TAG, "onFriendFeeds handling data, " + shouldRefresh);
            if (shouldRefresh) {
                feedPagerAdapter.refreshFeedData(data, 0);
            } else {
                feedPagerAdapter.incrementFeedData(data, 0);
            }
            if (feedActionCallback != null) {
                feedActionCallback.onFeedRefreshed(0);
            }
        }

        @Override
        public void onWorldFeeds(boolean success, String resultCode, WorldPostListBean data, boolean shouldRefresh) {
            feedPagerAdapter.setLoadingMore(2, false);
            if (data == null) {
                if (refreshLayout.isRefreshing()) {
                    finishRefreshWithTips(2, 0);
                }
                return;
            }
            // The new-post count goes through so the refresh header can show it in its tip.
            if (isFeedResponseFailedWithCount(resultCode, data.getFeedPostDetailModelList(), 2, data.getNewPostCount())) {
                return;
            }
            if (shouldRefresh) {
                // A refresh clears the end-of-list flag; a null or empty page while loading more
                // sets it.
                noMoreWorldFeeds = false;
                feedPagerAdapter.refreshFeedData(data.getFeedPostDetailModelList(), 2);
            } else {
                List<FeedPostBean> posts = data.getFeedPostDetailModelList();
                if (posts == null || posts.isEmpty()) {
                    noMoreWorldFeeds = true;
                }
                feedPagerAdapter.incrementFeedData(posts, 2);
            }
            if (feedActionCallback != null) {
                feedActionCallback.onFeedRefreshed(2);
            }
        }

        @Override
        public void onLocalRefreshStateChanged(int status, int errResultCode) {
            titleLayout.onLocalRefreshStateChanged(status);
            // Status 2 is a locating failure: without permission it asks again, with location
            // services off on the fence tab it shows settings, otherwise a long toast.
            if (status == 2) {
                if (!AMapManager.hasLocationPermission()) {
                    requestLocationPermission();
                } else {
                    if (errResultCode == AMapManager.ERROR_SERVICE_DISABLED
                            && viewPager.getCurrentItem() == 1) {
                        showLocationSettingDialog();
                    } else {
                        ToastUtils.show(
                                getContext(),
                                R.string.locating_failed_request_permission,
                                Toast.LENGTH_LONG
                        );
                    }
                }
            }
        }

        @Override
        public void onAoiSummaryLoaded(AoiFeedHeadBean bean) {
            LogUtils.i(TAG, "onAoiSummaryLoaded " + bean);
            if (titleLayout != null) {
                titleLayout.setAoiSummaryBean(bean);
            }
            if (feedPagerAdapter != null) {
                feedPagerAdapter.setAoiSummaryBeanToFence(bean);
            }
            if (bean != null) {
                AMapManager.getInstance().setWeatherInfo(bean.getWeatherInfo());
                // The AOI is lightable only when its summary reports no feed; a null summary makes
                // it not lightable.
                boolean currentAoiLightable = !bean.isHasFeed();
                AMapManager.getInstance().setAoiLightable(currentAoiLightable);
            } else {
                AMapManager.getInstance().setAoiLightable(false);
            }
        }

        @Override
        public void onFenceMeetLoaded(String resultCode, List<AoiMeetHomeUserBean> data, boolean success) {
            // Replays a meet refresh queued by onAoiChanged before applying this result.
            if (pendingFenceMeetRefresh) {
                pendingFenceMeetRefresh = false;
                feedManager.refreshFenceMeet();
            }
            if (feedPagerAdapter != null) {
                feedPagerAdapter.setAoiMeetListToFence(data);
            }
        }

        @Override
        public void setLocation(String location) {
            titleLayout.refreshLocation();
        }

        @Override
        public void onAoiPostsLoaded(String msg, String resultCode, List<FeedAoiPostsBean> data) {
            if (pendingAoiHotPostsRefresh) {
                pendingAoiHotPostsRefresh = false;
                feedManager.requestAoiHotPosts();
            }
            // Only result code "200" is applied; the title's AOI info is enabled when the hot-post
            // list is null or empty.
            if ("200".equals(resultCode)) {
                feedPagerAdapter.setAoiHotPostsToFence(data);
                if (titleLayout != null) {
                    titleLayout.setShowAoiInfoEnable(data == null || data.size() == 0);
                }
            }
        }

        @Override
        public void onUserSelfProfileLoaded(UserHomePageVO vo, boolean showToast) {

            // Failed responses leave the cached bean and avatar unchanged.
            boolean success = BaseVO.isVOSuccess(vo);
            if (!success) {
                return;
            }
            userHomePageBean = vo.getHomePageBean();
            titleLayout.setAvatarUrl(userHomePageBean.getUserAvatar());
        }

        @Override
        public void requestLocationPermission() {
            // Puts the title into the failure state until permission is granted.
            titleLayout.onLocalRefreshStateChanged(2);
            AMapManager.requestLocationPermission(new PermissionListener() {
                @Override
                public void onSucceed(int firstRequestCode, @NonNull List<String> grantedPermissions) {
                    // On grant, switches to the fence tab with a smooth indicator if another tab
                    // is showing, then reloads the fence data.
                    if (viewPager.getCurrentItem() != 1) {
                        smoothTabSwitch = true;
                        switchTab(1);
                    }
                    refreshData();
                }

                @Override
                public void onFailed(int firstRequestCode, @NonNull List<String> deniedPermissions) {
                    // When the system will not show a rationale, the user is sent to the settings
                    // dialog; otherwise a toast is shown and the title kept in the failure state.
                    if (!AMapManager.shouldShowRationaleDialog()) {
                        AMapManager.showLocationSettingsDialog(
                                getContext(),
                                R.string.feed_location_request_tips
                        );
                    } else {
                        ToastUtils.show(
                                getContext(),
                                R.string.locating_failed_request_permission,
                                Toast.LENGTH_LONG
                        );
                        titleLayout.onLocalRefreshStateChanged(2);
                    }
                }
            });
            AnalyticsTracker.onUTPageClick("Page_LANHome", "position_unknown");
        }

    };


    private boolean isFeedResponseFailed(String resultCode, List<FeedPostBean> data, int position) {
        // Non-world tabs pass a count of 0, so their refresh header tips stay empty.
        return isFeedResponseFailedWithCount(resultCode, data, position, 0);
    }

    private boolean isFeedResponseFailedWithCount(String resultCode, List<FeedPostBean> data, int position, int postCount) {
        // Ends any running refresh and clears loading whatever the outcome; the response fails on
        // a code other than "200" or a null list, so "200" with an empty list counts as success.
        if (refreshLayout.isRefreshing()) {
            finishRefreshWithTips(position, postCount);
        }

        feedPagerAdapter.setLoading(position, false);

        if (!"200".equals(resultCode)) {
            return true;
        }

        return data == null;
    }

}
