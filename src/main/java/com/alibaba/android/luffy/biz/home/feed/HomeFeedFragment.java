/*
 * Shows a location-based feed of posts in a RecyclerView inside a pull-to-refresh layout, with a
 * header adapter for area data and a title bar that reacts to scrolling. A SingleFeedPresenter
 * does the loading, and its results come back through aoiCallback, which fills the adapter, the
 * header and the title layout and sets AMapManager's lightable flag. EventBus events such as area
 * changes, publishing, blacklist and avatar changes, plus a connectivity broadcast receiver,
 * trigger reloads; both are registered in onCreate and released in onDestroy. initView must run
 * before most other methods because it creates the presenter, adapter and views, and onDestroyView
 * drops the presenter again. Score toasts scale in, wait, then fly toward the title's
 * heating-power view, and their score is added to the summary the title shows.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FenceHeadAdapter;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.luffy.biz.effectcamera.event.StartPublishEvent;
import com.alibaba.android.luffy.biz.home.aoilabel.AoiLabelBean;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.home.feed.event.GuideStateChangeEvent;
import com.alibaba.android.luffy.biz.home.feed.event.FollowCounter;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.AoiChangedEvent;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.home.feed.presenter.SingleFeedPresenter;
import com.alibaba.android.luffy.biz.home.feed.view.FeedTitleLayout;
import com.alibaba.android.luffy.biz.home.feed.view.LinearDividerDecoration;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.SystemUiHelper;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.WrapContentLinearLayoutManager;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.luffy.widget.dialog.AoiLightedAlertDialog;
import com.alibaba.android.luffy.widget.dialog.BottomDialog;
import com.alibaba.android.luffy.widget.dialog.FirstPostShareDialog;
import com.alibaba.android.luffy.widget.dialog.PushGuideDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiActivityCheckVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MessageDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment showing the home feed posts.
 */
public class HomeFeedFragment extends BaseFragment implements FeedView {
    public static final long NO_POST_ID = -1;
    public static final String FILE_SCHEME = "file://";
    /**
     * Besides logging, this tag is handed to the adapter through setFrom as the feed's source
     * name.
     */
    private static final String LOG_TAG = "FeedWithoutTabFg";

    private WrapContentLinearLayoutManager layoutManager;
    private LinearDividerDecoration decoration;
    private RecyclerView recyclerView;
    private FeedTitleLayout titleLayout;
    private FeedRecycleViewAdapter feedAdapter;
    private SmartRefreshLayout refreshLayout;
    private ListView publishListView;
    private FeedListener feedActionCallback;
    private List<FeedPostBean> postList;
    private DynamicLikeHost dynamicLikeContainer;
    private Bundle savedState;
    /**
     * Reset to 0 each time a fresh network list replaces the adapter contents in
     * onSingleFeedRefreshed.
     */
    private int refreshScrollOffset = 0;
    /**
     * Set when the user starts dragging the list and cleared only when a fresh list is loaded.
     * While it is true, scrollToTop does nothing, so late-arriving header data cannot pull the
     * list away from the user's finger.
     */
    private boolean userDragging;
    /**
     * Bound to the main looper in the constructor. It is used to defer finishLoadmore until after
     * the refresh layout's own listener callback has returned.
     */
    private Handler mainHandler;
    /**
     * Built lazily on first use and reused afterwards; it is shown only when it is not already on
     * screen.
     */
    private MessageDialog locationSettingsDialog;

    private TextView powerValueText;
    private TextView powerToastText;
    private View heatingPowerToast;
    private View signinToastView;

    /**
     * The heating toast's resting position, captured when its first entrance animation ends. A
     * value of 0 or less means it has not been captured yet, so nothing is restored on the first
     * run.
     */
    private float toastStartX;
    private float toastStartY;

    private View.OnClickListener userHomeClickListener;
    private View.OnClickListener locationClickListener;

    private SingleFeedPresenter feedPresenter;
    private FenceHeadAdapter headViewHolder;

    /**
     * Stays true until onAoiChanged runs at a time when the stored first-change preference is
     * already false.
     */
    private boolean firstAoiLoadPending;
    private BroadcastReceiver networkReceiver;
    /**
     * The first CONNECTIVITY_ACTION broadcast after registration is ignored. For this sticky
     * action it reports the state current at registration, not a change, so it should not trigger
     * a refresh.
     */
    private boolean skipNextNetworkEvent = true;
    private int tabMarginTop;

    /**
     * Kept so initView can pass it to the presenter it creates. setFromLogin also forwards it at
     * once if a presenter already exists.
     */
    private boolean fromLogin;
    private BottomDialog unusedHolder;

    /**
     * While this is null, every refreshData and onAoiChanged call asks the presenter for the user
     * profile. An avatar change event updates it when it is set.
     */
    private UserHomePageBean userHomePage;

    /**
     * Jumps without animation to the first row at offset 0. It is skipped while the user is
     * dragging.
     */
    private void scrollToTop() {
        if (userDragging) {
            return;
        }
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Static, so it can also be called from outside the fragment. The dialog appears only when
     * notifications are disabled, TimeUtils.checkPushGuideShow returns false, and the request is
     * null or its visibility is not "m". Each time it appears, a popup click is also logged.
     */
    public static void showPushGuideDialog(Context context, PublishRequest request, int titleId, int msgId) {
        if (SystemUiHelper.isNotificationEnable()) {
            return;
        }

        if (TimeUtils.checkPushGuideShow()) {
            return;
        }
        if (request != null && "m".equals(request.getPostVisibility())) {
            return;
        }
        new PushGuideDialog.PushGuideDialogBuilder(context)
                .setPushGuideTitle(titleId)
                .setPushGuideMessage(msgId)
                .build().show();
        AnalyticsTracker.onUTPageClick("Page_LANSetting", "Popup");
    }

    private final int pageLimit = 3;
    /**
     * True from construction. The first tab change goes through autoRefresh, which shows the pull
     * header; later tab changes ask the presenter directly.
     */
    private boolean needsInitialRefresh;

    /**
     * Holds the tab index most recently passed to tabChangeListener.
     */
    private int aoiTabIndex = 0;

    private AoiTabChangeListener tabChangeListener;

    private LinearDividerDecoration.DrawDecorationCallback decorationCallback;

    private SimpleDraweeView signinAvatarView;

    private TextView myValueText;

    private TextView signinValueText;

    private TextView partnerInfoText;

    /**
     * Hides the sign-in card. It is posted 5 seconds after each showSigninToast call, and the
     * close button runs it at once.
     */
    private Runnable hideToastRunnable;
    private TextView aoiNameText;
    private long savedLong;
    /**
     * Set when a feed refresh is asked for while a request is still running. onSingleFeedRefreshed
     * consumes it after the next non-cache result and starts the refresh then.
     */
    private boolean pendingSingleFeedRefresh = false;

    /**
     * If the post is not flagged "y" in getIsFirst, shows the score toast and the push guide at
     * once. Otherwise it shows the lighted-area dialog and delays the score toast until that
     * dialog's callback runs. When the post's area is the current one, the current area is also
     * marked not lightable.
     */
    private void handlePublishSuccess(Context context, PostPublishEvent event) {
        // 不是在该 AOI 首次发帖，则正常弹窗
        if (!"y".equals(event.post.getIsFirst())) {
            showPowerToast(event.getScoreType(), event.getScore());
            showPushGuideDialog(context, event.request, R.string.push_guide_post_title,
                    R.string.push_guide_post_message);
            return;
        }
        final String aoiId = event.post.getAoiId();
        // The isEmpty check stops a null or empty post area from being compared with the current
        // area id.
        if (!TextUtils.isEmpty(aoiId) && aoiId.equals(AMapManager.getInstance().getAoiID())) {
            AMapManager.getInstance().setAoiLightable(false);
        }
        AoiLightedAlertDialog.build(context, event.post.getAoiName(), event.post.getAoiId(), event.post.getCity(),
                () -> showPowerToast(event.getScoreType(), event.getScore()))
                .show();
    }

    /**
     * Starts with an empty list, so decorationCallback can call postList.size() before the first
     * load finishes.
     */
    private void initPostList() {
        postList = new ArrayList<>();
    }

    /**
     * The score toast views come from the fragment layout; showPowerToast checks the two text
     * views for null before it uses them.
     */
    private void bindToastViews(View contentView) {
        heatingPowerToast = contentView.findViewById(R.id.fhf_heating_power_toast);
        powerToastText = contentView.findViewById(R.id.vhpt_text);
        powerValueText = contentView.findViewById(R.id.vhpt_power_value);
    }

    /**
     * Builds the list: a vertical layout manager, a divider decoration that asks
     * decorationCallback row by row, and the feed adapter with the header adapter.
     * decorationCallback, dynamicLikeContainer and feedActionCallback are copied in once here, so
     * they must be set before initView runs.
     */
    private void initRecyclerView(View contentView) {
        recyclerView = contentView.findViewById(R.id.fhf_recycleview);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Lets the layout manager prefetch up to four items when the list is nested.
        layoutManager.setInitialPrefetchItemCount(4);
        recyclerView.setLayoutManager(layoutManager);

        Context context = getContext();
        // Falls back to the application context when the fragment is not attached, so the
        // decoration and the divider drawable can still be built.
        if (context == null) {
            context = RBApplication.getInstance();
        }
        decoration = new LinearDividerDecoration(context, LinearLayout.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        // Dividers start at position 0 here; tabChangeListener later moves the start to 1 or 2.
        decoration.setFirstDecorationPosition(0);
        decoration.setDrawDecorationCallback(decorationCallback);
        // Indents each divider 15dp on the left and right; at density 2 that is 30px on each side.
        int margin = SystemUtils.dp2px(context, 15);
        decoration.setLineMargin(margin, 0, margin, 0);
        recyclerView.addItemDecoration(decoration);

        // The empty-state view's click calls autoRefresh, which opens the pull header and so
        // reaches onRefresh and refreshData.
        feedAdapter = new FeedRecycleViewAdapter(getString(R.string.feed_empty_tips), v -> {
            autoRefresh();
        });
        feedAdapter.setDynamicLikeContainer(dynamicLikeContainer);
        feedAdapter.setShowAoiClickGuidePossible(true);
        feedAdapter.setShowDetectGuidePossible(true);
        feedAdapter.setShowFaceGallery(false);
        headViewHolder = new FenceHeadAdapter();

        // Passes the adapter the bundle that onCreate saved.
        feedAdapter.setBundle(savedState);
        feedAdapter.setHeadViewHolder(headViewHolder);
        feedAdapter.setRecyclerView(recyclerView);
        feedAdapter.setFeedActionCallback(feedActionCallback);
        feedAdapter.setIgnoreUserPostEnable(true);
        feedAdapter.setFrom(LOG_TAG);

        recyclerView.setAdapter(feedAdapter);
        // Binds the still-empty list, so the adapter starts in its empty state until the presenter
        // delivers posts.
        feedAdapter.refreshList(postList);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Built-in load-more is switched off here; paging is started by the scroll listener through
     * loadMoreIfAtEnd. A pull-down runs refreshData.
     */
    private void initRefreshLayout(View contentView) {
        refreshLayout = contentView.findViewById(R.id.fhf_swiperefresh);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Paging starts only when the presenter has no feed request running; otherwise the
                // footer is closed again.
                if (feedPresenter != null && !feedPresenter.isSingleFeedsRequesting()) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    loadMoreIfAtEnd(lastVisibleItemPosition);
                } else {
                    LogUtils.i("qinl", "onLoadmore is requesting");
                    // Posted, so the footer is closed after this listener call has returned.
                    mainHandler.post(() -> refreshLayout.finishLoadmore());
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
            }
        });
    }

    /**
     * Pages only when the last visible row is the adapter's last row; for example, with 11 items a
     * lastVisibleItemPosition of 10 matches, since 10 + 1 == 11. A one-item adapter holds no posts
     * to page after, so it runs a full feed refresh instead. The loading-more flag is cleared
     * again in onMoreSingleFeedLoaded or onSingleFeedRefreshed.
     */
    private void loadMoreIfAtEnd(int lastVisibleItemPosition) {
        if (lastVisibleItemPosition + 1 == feedAdapter.getItemCount()) {
            if (feedAdapter.getItemCount() == 1) {
                if (feedPresenter != null) {
                    feedPresenter.refreshSingleFeed();
                }
            } else {
                LogUtils.i("qinl", "begin loadMoreSingleFeed");
                feedPresenter.loadMoreSingleFeed();
                if (feedAdapter != null) {
                    feedAdapter.setLoadingMore(true);
                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollState;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Passes every scroll state change on to the adapter, so it can react to scrolling
            // starting and stopping.
            feedAdapter.onScrollStateChanged(newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // When scrolling stops at the last row and the adapter has not reported that
                // paging is finished, the next page is requested.
                if (!feedAdapter.isLoadMoreFinished() && lastVisibleItemPosition == feedAdapter.getItemCount() - 1) {
                    loadMoreIfAtEnd(lastVisibleItemPosition);
                }
            }
            // userDragging is never cleared in this listener; only a fresh feed result resets it.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userDragging = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // RecyclerView also calls onScrolled with 0,0 after a layout pass, so those calls are
            // ignored here and only real movement updates the title.
            if (dx == 0 && dy == 0) {
                return;
            }
            onListScrolled();
        }
    };

    private boolean pendingAutoRefresh;

    /**
     * While the first row is visible, its top y, which is 0 when flush and negative when scrolled
     * up, drives the title's scroll animation; otherwise the title is fixed in its final state. A
     * refresh queued by smoothScrollToTopAndRefresh fires here once the list is back at the top.
     */
    private void onListScrolled() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            View view = layoutManager.getChildAt(0);
            float scrollY = view.getY();
            if (pendingAutoRefresh && scrollY >= 0) {
                autoRefresh();
                pendingAutoRefresh = false;
            }
            titleLayout.changeTitleStateWhenScroll(scrollY);
        } else {
            titleLayout.ensureFinalScrollState();
        }
    }

    /**
     * callbacks from the feed presenter
     */
    private SingleFeedPresenter.SingleFeedView aoiCallback = new SingleFeedPresenter.SingleFeedView() {
        // Ignores results for an area other than the current one and checks that give no positive
        // score. New-style results show the sign-in card; the others show the score toast with the
        // "singin" score type.
        @Override
        public void onAoiChecked(String aoiId, AoiActivityCheckVO aoiActivityCheckVO) {
            if (TextUtils.isEmpty(aoiId) || !aoiId.equals(AMapManager.getInstance().getAoiID())
                || aoiActivityCheckVO == null || aoiActivityCheckVO.getCheckScore() <= 0) {
                return;
            }
            if (aoiActivityCheckVO.isNewStyleToast()) {
                showSigninToast(aoiActivityCheckVO);
            } else {
                showPowerToast("singin", aoiActivityCheckVO.getCheckScore());
            }
        }

        // A config whose area id differs from the current area is stale, so lightable is just
        // cleared. Otherwise the adapter shows the config as the lightable item only when
        // lightable is true, and AMapManager stores the flag.
        @Override
        public void onAoiConfigLoaded(boolean lightable, AoiConfigBean aoiConfig) {
            if (aoiConfig != null && !AMapManager.getInstance().getAoiID().equals(aoiConfig.getAoiId())) {
                // AOI has changed, the config is not useful any more
                AMapManager.getInstance().setAoiLightable(false);
                return;
            }
            feedAdapter.setLightableItem(lightable ? aoiConfig : null);
            AMapManager.getInstance().setAoiLightable(lightable);
        }

        // Only result code "200" updates the header posts. The scroll to the top is posted so it
        // runs after the list has laid out the new header.
        @Override
        public void onAoiPostsLoaded(String aoiId, String resultCode, List<FeedAoiPostsBean> posts) {
            if ("200".equals(resultCode)) {
                headViewHolder.updateAoiPosts(posts);
                recyclerView.post(() -> scrollToTop());
            }
        }

        // The header gets the summary at once, while the title gets it in a posted runnable after
        // layout. When the title had no summary before, which happens on the first load, the
        // title's scroll state is reset and the list jumps to the top. The area is then marked
        // lightable exactly when it has no feed: hasFeed false gives true, and a null summary
        // gives false.
        @Override
        public void onAoiSummaryLoaded(final AoiFeedHeadBean aoi) {
            LogUtils.i(LOG_TAG, "onAoiSummaryLoaded " + aoi);
            if (headViewHolder != null) {
                headViewHolder.setAoiSummaryBean(aoi);
                recyclerView.post(() -> {
                    AoiFeedHeadBean originBean = null;
                    if (titleLayout != null) {
                        originBean = titleLayout.getAoiSummaryBean();
                        titleLayout.setAoiSummaryBean(aoi);
                        if (originBean == null) {
                            titleLayout.ensureOriginScrollState();
                        }
                    }
                    if (originBean == null) {
                        scrollToTop();
                    }
                });
            }
            if (aoi != null) {
                AMapManager.getInstance().setWeatherInfo(aoi.getWeatherInfo());

                final boolean isAoiEmpty = !aoi.isHasFeed();
                final AoiConfigBean config = new AoiConfigBean();
                config.setAoiId(AMapManager.getInstance().getAoiID());
                AMapManager.getInstance().setAoiLightable(isAoiEmpty);
            } else {
                AMapManager.getInstance().setAoiLightable(false);
            }
        }

        @Override
        public void onClaimableUsersLoaded(List<ClaimableUserBean> beans) {
            feedAdapter.setClaimableUsers(beans);
        }

        // The type decides how data is cast: "aoiMeet" fills the meet list and "recommendSpot"
        // fills the spot list. Other types, an empty type and null data are ignored. The casts are
        // unchecked, so the presenter has to pass a list of the matching kind.
        @Override
        public void onHomePageHeadLoader(String aoiId, String type, Object data, boolean loadFromCache) {
            if (TextUtils.isEmpty(type) || data == null) {
                return;
            }
            LogUtils.i(LOG_TAG, "onFenceMeetLoaded , " + loadFromCache);
            if ("aoiMeet".equals(type)) {
                List<AoiMeetHomeUserBean> meetHomeUserBeans = (List<AoiMeetHomeUserBean>) data;
                headViewHolder.setAoiMeetList(meetHomeUserBeans);
            } else if ("recommendSpot".equals(type)) {
                List recommendSpotBeans = (List) data;
                headViewHolder.setRecommendSpotList(recommendSpotBeans);
            }
        }

        // Every state is passed to the title. State 2 also runs the error path: if location
        // permission is missing it is requested, otherwise the error code picks the settings
        // dialog, a toast with the server message, or a generic failure toast. Nothing happens
        // once the activity is gone or finishing.
        @Override
        public void onLocalRefreshStateChanged(int state, int code, String errorMsg) {
            LogUtils.i(LOG_TAG, "onLocalRefreshStateChanged " + state);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            titleLayout.onLocalRefreshStateChanged(state);
            if (state == 2) {
                if (!AMapManager.hasLocationPermission()) {
                    requestLocationPermission();
                } else {
                    switch (code) {
                        case AMapManager.ERROR_SERVICE_DISABLED:
                            showLocationSettingsDialog();
                            break;
                        case AMapManager.ERROR_SERVER:
                            ToastUtils.show(getContext(), getString(R.string.locating_failed) + ": " + errorMsg, Toast.LENGTH_LONG);
                            break;
                        default:
                            ToastUtils.show(getContext(), R.string.locating_failed_request_permission, Toast.LENGTH_LONG);
                            break;
                    }
                }
                AnalyticsTracker.onUTPageClick("Page_LANHome", "position_unknown");
            }
        }

        // Appends the next page to the adapter, clears the loading-more flag, closes the footer
        // with no delay, and tells the feed listener.
        @Override
        public void onMoreSingleFeedLoaded(String resultcode, List<FeedPostBean> posts, List<FeedPostBean> adPosts) {
            if (feedAdapter != null) {
                feedAdapter.increment(posts);
                feedAdapter.setLoadingMore(false);
            }
            LogUtils.i("qinl", "loadMoreSingleFeed end");
            refreshLayout.finishLoadmore(0);
            if (null != feedActionCallback) {
                feedActionCallback.onMoreFeedLoaded();
            }
        }

        // Cached results are applied only when the adapter holds no posts, so a cache never
        // overwrites a list already shown, while network results always pass. Only a "200" result
        // with a non-null list replaces the posts. postList is then pointed at the new list so
        // decorationCallback checks the same posts, and userDragging is cleared so scrollToTop
        // works again.
        @Override
        public void onSingleFeedRefreshed(boolean isCacheData, String code, List<FeedPostBean> posts) {
            LogUtils.i(LOG_TAG, "onSingleFeedRefreshed resultCode " + code);
            if (!isCacheData || feedAdapter == null || feedAdapter.getList() == null || feedAdapter.getList().size() == 0) {
                // "invalid_aoi" only closes an open refresh header and leaves the current list as
                // it is.
                if ("invalid_aoi".equals(code)) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                        // Lets the adapter run its idle-state work now that the refresh header is
                        // closed.
                        feedAdapter.doWhenIDLE(recyclerView);
                    }
                    return;
                }

                if (!isCacheData) {
                    feedAdapter.setLoading(false);
                    feedAdapter.setLoadingMore(false);

                    // A refresh that was queued during the request now runs, so the newest request
                    // is not lost.
                    if (pendingSingleFeedRefresh) {
                        if (feedPresenter != null) {
                            feedPresenter.refreshSingleFeed();
                        }
                        pendingSingleFeedRefresh = false;
                    }
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
                if (null != feedActionCallback) {
                    feedActionCallback.onFeedRefreshed(1);
                }
                if (!"200".equals(code)) {
                    return;
                }

                if (posts == null) {
                    return;
                }
                refreshScrollOffset = 0;
                // The current time is passed along with the new list.
                feedAdapter.refreshList(posts, System.currentTimeMillis());
                postList = posts;
                userDragging = false;
            }

        }

        // The star wall rows are handled by the adapter.
        @Override
        public void onStarWallLoaded(List<SubStarFaceRankContent> content) {
            feedAdapter.setStarWallUsers(content);
        }

        @Override
        public void onFenceMeetLoaded(String aoiId, List<AoiMeetHomeUserBean> fenceMeets, boolean loadFromCache) {
        }

        // The title shows the avatar from the user's own profile once it is loaded, either from
        // cache or from the network.
        @Override
        public void onUserSelfProfileLoaded(UserHomePageVO vo, boolean isFromCache) {
            if (vo != null && vo.getHomePageBean() != null) {
                titleLayout.setAvatarUrl(vo.getHomePageBean().getUserAvatar());
            }
        }


        // Sets the title to state 2 and asks for the permission only while AMapManager has not
        // recorded the user ignoring it. After asking, it records that, so later calls skip the
        // request. When permission is granted, all data reloads; when it is denied without a
        // rationale, the location settings dialog is shown. The analytics click is logged either
        // way.
        @Override
        public void requestLocationPermission() {
            titleLayout.onLocalRefreshStateChanged(2);
            if (!AMapManager.isIgnoredLocationPermission()) {
                AMapManager.requestLocationPermission(new PermissionListener() {
                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        if (!AMapManager.shouldShowRationaleDialog()) {
                            AMapManager.showLocationSettingsDialog(getContext(),
                                    R.string.feed_location_request_tips);
                        }
                    }

                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        refreshData();
                    }
                });
                AMapManager.userIgnoredLocationPermission();
            }
            // position_unknown
            AnalyticsTracker.onUTPageClick("Page_LANHome", "position_unknown");
        }

        // The location string is only logged; the title reloads its own location display.
        @Override
        public void setLocation(String location) {
            LogUtils.i(LOG_TAG, "setLocation " + location);
            titleLayout.refreshLocation();
        }
    };

    /**
     * Both onAnimationEnd and onAnimationCancel call this, and a cancelled AnimatorSet fires both.
     * The visibility check makes the second call do nothing, because resetPowerToast has already
     * set the toast to GONE, so the score is added only once.
     */
    private void finishPowerToast(float x, float y, String scoreType, int score) {
        if (heatingPowerToast.getVisibility() == View.VISIBLE) {
            resetPowerToast(x, y);
            updateAoiScore(scoreType, score);
        }
    }

    /**
     * Runs 2 seconds after the entrance animation ends and starts the flight toward the title.
     */
    private void playPowerToastDelayed(String scoreType, int score) {
        animateToastToTitle(scoreType, score);
    }

    /**
     * Avoids two feed requests running at once: while one is in flight, the refresh is queued in
     * pendingSingleFeedRefresh and replayed in onSingleFeedRefreshed.
     */
    private void refreshSingleFeedIfIdle() {
        if (feedPresenter == null) {
            return;
        }

        if (feedPresenter.isSingleFeedsRequesting()) {
            // will refresh automatically when request done
            pendingSingleFeedRefresh = true;
        } else {
            feedPresenter.refreshSingleFeed();
        }
    }

    /**
     * Restores full scale and the resting position captured in toastStartX/Y, then hides the
     * toast, ready for the next score.
     */
    private void resetPowerToast(float x, float y) {
        if (heatingPowerToast != null) {
            heatingPowerToast.setScaleX(1);
            heatingPowerToast.setScaleY(1);
            heatingPowerToast.setX(toastStartX);
            heatingPowerToast.setY(toastStartY);
            heatingPowerToast.setVisibility(View.GONE);
        }
    }

    /**
     * Scores of zero or less show nothing. The hint text is chosen by score type and the value is
     * shown as "+score"; for example, 5 shows "+5". Exceptions are printed and swallowed, so a
     * toast failure cannot crash the feed.
     */
    private void showPowerToast(final String scoreType, final int score) {
        if (score <= 0) {
            return;
        }
        try {
            if (powerToastText != null && powerValueText != null) {
                int powerHint = FeedScoreTypes.convertScoreTypeToPowerHintId(scoreType);
                powerToastText.setText(powerHint);
                powerValueText.setText("+" + score);
                animateToastIn(scoreType, score);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only on a live activity. The positive button opens the location settings screen, and
     * the negative button just dismisses the dialog.
     */
    private void showLocationSettingsDialog() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (locationSettingsDialog == null) {
            locationSettingsDialog = new CommonAlertDialog
                    .Builder(activity)
                    .setMessage(R.string.location_setting_message)
                    .setPositiveButton(R.string.button_start_now, v -> {
                        SettingActivity.toLocationSetting(activity);
                    })
                    .setNegativeButton(R.string.ignore, null)
                    .build();

        }
        if (!locationSettingsDialog.isShowing()) {
            locationSettingsDialog.show();
        }
    }

    /**
     * The card is inflated from its ViewStub on the first call only; later calls reuse the cached
     * views. Each call refills the texts and avatar and posts the 5-second hide. The close button
     * removes the pending hide and runs it at once.
     */
    private void showSigninToast(AoiActivityCheckVO activityCheckVO) {
        View contentView = getView();
        if (contentView == null || activityCheckVO == null) {
            return;
        }
        if (signinToastView == null) {
            ViewStub stub = contentView.findViewById(R.id.fhf_signin_toast_stub);
            signinToastView = stub.inflate();
            aoiNameText = signinToastView.findViewById(R.id.vast_aoi);
            signinValueText = signinToastView.findViewById(R.id.vast_value);
            partnerInfoText = signinToastView.findViewById(R.id.vast_aoi_partner_info);
            myValueText = signinToastView.findViewById(R.id.vast_my_value);
            signinAvatarView = signinToastView.findViewById(R.id.vast_avatar);
            signinToastView.findViewById(R.id.vast_close).setOnClickListener(v -> {
                signinToastView.removeCallbacks(hideToastRunnable);
                hideToastRunnable.run();
            });
            // The empty listener makes the card clickable, so taps on it are consumed and do not
            // reach the views below it.
            signinToastView.setOnClickListener(v -> {
            });
            signinToastView.findViewById(R.id.vast_goto_bb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemUtils.isActivityFinish(getActivity())) {
                        return;
                    }
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "checktips_myRankingscore");
                    RBActivityLauncherUtils.enterUserVitalityListActivity(
                            getActivity(), AMapManager.getInstance().getAoiID(),
                            AMapManager.getInstance().getAoiName(), true);
                }
            });
        }
        signinToastView.setVisibility(View.VISIBLE);
        aoiNameText.setText(AMapManager.getInstance().getAoiName());
        signinValueText.setText("+" + activityCheckVO.getCheckScore());
        // Fills the area's user count and the user's rank into the sign-in info string.
        partnerInfoText.setText(getString(R.string.signin_aoi_info, activityCheckVO.getAoiUserCount(),
                activityCheckVO.getUserRank()));
        myValueText.setText(Integer.toString(activityCheckVO.getUserScore()));
        signinAvatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(
                UserManager.getInstance().getUserAvatar()));
        signinToastView.postDelayed(hideToastRunnable, 5000);
    }

    /**
     * Over 250ms, shrinks the toast from scale 1 to 0.01 while moving it so that its centre lands
     * on the title's heating-power view. For example, a target x of 300 and a toast width of 120
     * give toX = 300 - 60 = 240. When the animation ends or is cancelled, finishPowerToast resets
     * the toast and adds the score.
     */
    private void animateToastToTitle(String scoreType, int score) {
        ValueAnimator fadeToastAnimator = ValueAnimator.ofFloat(1, 0.01f);
        fadeToastAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            heatingPowerToast.setScaleX(alpha);
            heatingPowerToast.setScaleY(alpha);
        });

        float toX = titleLayout.getHeatingPowerViewLocX() - heatingPowerToast.getMeasuredWidth() / 2f;
        float fromX = heatingPowerToast.getX();
        ValueAnimator moveToXAnimator = ValueAnimator.ofFloat(fromX, toX);
        moveToXAnimator.addUpdateListener(animation -> {
            float x = (float) animation.getAnimatedValue();
            heatingPowerToast.setX(x);
        });

        // With no title layout, the vertical target falls back to 0.
        float toY = titleLayout != null ? (titleLayout.getHeatingPowerViewLocY() -
                heatingPowerToast.getMeasuredHeight() / 2f) : 0;
        float fromY = heatingPowerToast.getY();
        ValueAnimator moveToYAnimator = ValueAnimator.ofFloat(fromY, toY);
        moveToYAnimator.addUpdateListener(animation -> {
            float y = (float) animation.getAnimatedValue();
            heatingPowerToast.setY(y);
        });

        AnimatorSet set = new AnimatorSet();
        set.play(fadeToastAnimator).with(moveToXAnimator).with(moveToYAnimator);
        set.setDuration(250);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishPowerToast(fromX, fromY, scoreType, score);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishPowerToast(fromX, fromY, scoreType, score);
            }
        });
        set.start();
    }

    /**
     * Grows the toast from scale 0.1 to 1 over 200ms. On start it shows the toast and puts it back
     * at the saved resting position once one exists. On end it saves that position the first time,
     * then waits 2000ms before the flight to the title.
     */
    private void animateToastIn(final String scoreType, final int score) {
        ValueAnimator toastAnimator = ValueAnimator.ofFloat(0.1f, 1);
        toastAnimator.setDuration(200);
        toastAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            heatingPowerToast.setScaleX(alpha);
            heatingPowerToast.setScaleY(alpha);
        });
        toastAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (toastStartX <= 0) {
                    toastStartX = heatingPowerToast.getX();
                    toastStartY = heatingPowerToast.getY();
                }
                heatingPowerToast.postDelayed(() -> {
                    playPowerToastDelayed(scoreType, score);
                }, 2000);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                heatingPowerToast.setVisibility(View.VISIBLE);
                if (toastStartX > 0) {
                    heatingPowerToast.setX(toastStartX);
                    heatingPowerToast.setY(toastStartY);
                }
            }
        });
        toastAnimator.start();
    }

    /**
     * Adds the score to the active score of the summary the title shows; for example, 40 + 5 gives
     * 45. Send-post score types also add one post and raise a sender count of 0 to 1. Setting the
     * bean again makes the title show the new values.
     */
    private void updateAoiScore(String scoreType, int score) {
        if (titleLayout == null) {
            return;
        }
        AoiFeedHeadBean feedHeadBean = titleLayout.getAoiSummaryBean();
        if (feedHeadBean != null) {
            feedHeadBean.setActiveScore(feedHeadBean.getActiveScore() + score);
            if (FeedScoreTypes.isSendPost(scoreType)) {
                feedHeadBean.setPostCount(feedHeadBean.getPostCount() + 1);
                if (feedHeadBean.getSenderCount() == 0) {
                    feedHeadBean.setSenderCount(1);
                }
            }
            titleLayout.setAoiSummaryBean(feedHeadBean);
        }
    }

    /**
     * Below API 23, the title and the refresh layout are both moved up by the full status bar
     * height. From API 23 on, the refresh layout moves by the status bar height minus 25dp, and
     * the title grows by the same amount. For example, at density 3 with a 72px status bar: 72 -
     * 75 = -3px.
     */
    private void adjustTopMargins() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int delta = -DisplayUtils.getStatusBarHeight();
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
            titleParams.topMargin += delta;
            titleLayout.setLayoutParams(titleParams);

            ViewGroup.MarginLayoutParams refreshParams = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            refreshParams.topMargin += delta;
            refreshLayout.setLayoutParams(refreshParams);
        } else {
            int dp25 = DisplayUtils.dp2px(25);
            int statusBarHeight = DisplayUtils.getStatusBarHeight();
            int refreshDelta = statusBarHeight - dp25;
            ViewGroup.MarginLayoutParams refreshParams = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            refreshParams.topMargin += refreshDelta;
            refreshLayout.setLayoutParams(refreshParams);

            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
            titleParams.height += refreshDelta;
            titleLayout.setLayoutParams(titleParams);
        }
    }

    /**
     * Listeners and callbacks are created here, before any view exists. They read the view fields
     * only when they run, so those fields must be set by then; autoRefresh checks refreshLayout
     * for null.
     */
    public HomeFeedFragment() {
        needsInitialRefresh = true;
        mainHandler = new Handler(Looper.getMainLooper());
        firstAoiLoadPending = true;
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only connectivity changes are handled; any other action is ignored.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (skipNextNetworkEvent) {
                        skipNextNetworkEvent = false;
                        return;
                    }

                    // After the first broadcast, a connectivity change triggers a refresh only
                    // when no current area is known and the network is available.
                    if (AMapManager.getInstance().getCurrentAoi() == null &&
                            NetworkUtils.isNetworkAvailable(getContext())) {
                        autoRefresh();
                    }
                }
            }
        };
        hideToastRunnable = new Runnable() {
            @Override
            public void run() {
                signinToastView.setVisibility(View.GONE);
            }
        };
        userHomeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the signed-in user's own home page.
                RBActivityLauncherUtils.enterUserHomeActivity(getActivity(), UserManager.getInstance().getUid());
            }
        };
        locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location services off, only the settings dialog is shown. Otherwise the
                // title goes to state 0 and the location is refreshed, after a permission request
                // when needed; a denied request sets the title to state 2.
                if (!AMapManager.isLocationServiceEnabled()) {
                    showLocationSettingsDialog();
                    return;
                }
                titleLayout.onLocalRefreshStateChanged(0);
                if (!AMapManager.hasLocationPermission()) {
                    AMapManager.requestLocationPermission(new PermissionListener() {
                        @Override
                        public void onFailed(int i, @NonNull List<String> list) {
                            if (!AMapManager.shouldShowRationaleDialog()) {
                                AMapManager.showLocationSettingsDialog(getContext(),
                                        R.string.feed_location_request_tips);
                            }
                            titleLayout.onLocalRefreshStateChanged(2);
                        }

                        @Override
                        public void onSucceed(int i, @NonNull List<String> list) {
                            refreshLocation();
                        }
                    });
                } else {
                    refreshLocation();
                }
            }
        };

        // Each tab change stores the index, starts a reload and clears the list. Dividers then
        // start at adapter position 2 for tab 2 and at position 1 for every other tab.
        tabChangeListener = new AoiTabChangeListener() {
            @Override
            public void onAoiTabChange(int tabIndex) {
                aoiTabIndex = tabIndex;
                if (needsInitialRefresh) {
                    autoRefresh();
                    needsInitialRefresh = false;
                } else if (feedPresenter != null) {
                    feedPresenter.refreshSingleFeed();
                }
                feedAdapter.clearList();
                decoration.setFirstDecorationPosition(tabIndex != 2 ? 1 : 2);
            }
        };
        // Draws a divider below an adapter row only when that row and the next are both posts. No
        // divider is drawn for position 0, for position 1 when the face gallery is shown, outside
        // postList, after the last post, or next to a post of type "o". For example, with 5 posts,
        // list position 4 is the last post and gets no divider. If an exception is caught, it
        // returns true.
        decorationCallback = new LinearDividerDecoration.DrawDecorationCallback() {
            @Override
            public boolean canDrawDecoration(int position) {
                if (feedAdapter == null) {
                    return false;
                }
                if (position == 0) {
                    return false;
                }
                if (feedAdapter.hasFaceGallery() && position == 1) {
                    return false;
                }
                // Maps the adapter position to an index in postList, skipping the header rows.
                int postPosition = feedAdapter.getListPosition(position);
                if (postPosition >= postList.size() || postPosition < 0) {
                    return false;
                }
                if (postPosition == postList.size() - 1) {
                    return false;
                }
                try {
                    FeedPostBean curPost = postList.get(postPosition);
                    FeedPostBean nextPost = postList.get(postPosition + 1);
                    // no divider next to posts of type "o"
                    return !"o".equals(curPost.getType()) && !"o".equals(nextPost.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    /**
     * The order matters. The presenter is created first, with fromLogin applied. The recycler and
     * refresh layouts are set up before adjustTopMargins, which needs both refreshLayout and
     * titleLayout. The sign-in check runs only for a valid current area id, and refreshData then
     * starts the first load.
     */
    @Override
    protected void initView(View contentView) {
        LogUtils.i(LOG_TAG, "init");

        initPostList();
        feedPresenter = new SingleFeedPresenter(aoiCallback);
        feedPresenter.setFromLogin(fromLogin);
        bindToastViews(contentView);
        bindContentViews(contentView);
        initRecyclerView(contentView);
        initRefreshLayout(contentView);

        titleLayout = contentView.findViewById(R.id.fhf_title);
        titleLayout.setListeners(userHomeClickListener);
        titleLayout.setRefreshListener(locationClickListener);

        publishListView = contentView.findViewById(R.id.fhf_publish_lv);

        adjustTopMargins();
        setupPlaceholder();

        String aoiId = AMapManager.getInstance().getAoiID();
        if (AMapManager.isValidAoiID(aoiId)) {
            feedPresenter.checkAoiSinginState(aoiId);
        }
        refreshData();
    }

    private void setupPlaceholder() {
    }


    private void bindContentViews(View view) {
    }

    /**
     * Creates a presenter again if onDestroyView has dropped it.
     */
    @Override
    protected void ensurePresenter() {
        if (feedPresenter == null) {
            feedPresenter = new SingleFeedPresenter(aoiCallback);
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fg_home_feed;
    }

    @Override
    public FeedRecycleViewAdapter getAdapter() {
        return feedAdapter;
    }

    @Override
    public View getViewFor(int selectedItemPosition, long postId) {
        return null;
    }

    @Override
    public ListView getPublishListView() {
        LogUtils.i(LOG_TAG, "getPublishListView mLVPublish = " + publishListView);
        return publishListView;
    }

    /**
     * With no presenter, this reports no badge.
     */
    @Override
    public boolean hasBadge() {
        if (feedPresenter == null) {
            return false;
        }
        return feedPresenter.hasBadge();
    }


    /**
     * Always false; the scroll listener asks the adapter for this state instead.
     */
    @Override
    public boolean isLoadMoreFinished() {
        return false;
    }


    @Override
    public boolean isShowCameraGuide() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }



    @Override
    public void refreshFenceFeedsAfterLocating() {

    }

    @Override
    public void resetAoiLabel(List<AoiIndexBean> aois) {

    }

    @Override
    public void resetCurrentAoi(AoiLabelBean currentAoi) {

    }

    @Override
    public void setCameraGuideVisiable(int visiable) {

    }

    @Override
    public boolean showLiveInDetailView() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartPublishEvent(StartPublishEvent event) {
    }

    /**
     * On the first area change ever, while the stored flag still has its default of true, it only
     * flips the flag. On a later first change in this fragment, with the flag already false, it
     * refreshes the feed if the adapter is empty and clears firstAoiLoadPending. Every call then
     * reloads the area posts, meets, claimable users, star wall, summary, title location and
     * sign-in check, plus the profile while userHomePage is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiChanged(AoiChangedEvent event) {
        LogUtils.i(LOG_TAG, "onAoiChanged");
        if (feedPresenter == null) {
            return;
        }
        if (firstAoiLoadPending) {
            boolean firstLocationDone = PreferenceUtils.getInstance()
                    .getBoolean("key_user_first_change_aoi",
                            true);
            if (firstLocationDone) {
                PreferenceUtils.getInstance().putBoolean("key_user_first_change_aoi", false);
            } else {
                if (feedAdapter.getList() == null || feedAdapter.getList().isEmpty()) {
                    refreshSingleFeedIfIdle();
                }
                firstAoiLoadPending = false;
            }
        }
        feedPresenter.requestFeedAoiPosts();
        feedPresenter.refreshFenceMeet();
        feedPresenter.loadClaimableUsers();
        feedPresenter.loadStarWall();
        feedPresenter.requestAoiSummary();
        titleLayout.refreshLocation();

        feedPresenter.checkAoiSinginState(AMapManager.getInstance().getAoiID());
        if (userHomePage == null) {
            feedPresenter.loadUserProfile();
        }
    }

    /**
     * A blacklist change reloads both the feed and the meet data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(UidBlackState state) {
        if (feedPresenter == null) {
            return;
        }
        feedPresenter.refreshSingleFeed();
        feedPresenter.refreshFenceMeet();
    }

    /**
     * Changing the ignored users reloads only the feed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSheildListEvent(IgnoredUserState state) {
        if (feedPresenter == null) {
            return;
        }
        feedPresenter.refreshSingleFeed();
    }

    /**
     * The header adapter handles changes to friend care state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCareOperationEvent(FriendCareState stage) {
        headViewHolder.onCareOperationEvent(stage);
    }

    /**
     * Empty or null avatar URLs are ignored; otherwise the title and the stored home page bean, if
     * there is one, take the new URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChanged(AvatarInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getAvatarUrl())) {
            titleLayout.setAvatarUrl(info.getAvatarUrl());
            if (userHomePage != null) {
                userHomePage.setUserAvatar(info.getAvatarUrl());
            }
        }
    }

    /**
     * Saves the bundle for the adapter, then registers for EventBus and connectivity broadcasts.
     * onDestroy undoes both, and the receiver is registered and unregistered only when a context
     * is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;

        this.tabMarginTop = getResources().getDimensionPixelSize(R.dimen.home_feed_tab_margin_top);

        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = getContext();
        if (context != null) {
            context.registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Unregisters from EventBus and the receiver before the adapter is destroyed, so no late event
     * reaches a destroyed adapter.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(networkReceiver);
        }
        if (feedAdapter != null) {
            feedAdapter.destroy();
        }
        super.onDestroy();
    }

    /**
     * The presenter is destroyed and set to null. Later events see null and return, until initView
     * or ensurePresenter creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != feedPresenter) {
            feedPresenter.destroy();
            feedPresenter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowRedPointChangeEvent(FollowCounter event) {
        if (event != null && titleLayout != null) {
            titleLayout.updateFollowCount(event.getFollowCount());
        }
    }

    /**
     * Type 0 turns off the area click guide and rebinds every row so the guide disappears; other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideStateChangeEvent(GuideStateChangeEvent event) {
        if (event.getType() == 0) {
            this.feedAdapter.setShowAoiClickGuidePossible(false);
            this.feedAdapter.notifyDataSetChanged();
            setCameraGuideVisiable(event.getVisiable());
        }
    }

    /**
     * Pages like loadMoreIfAtEnd, but without the last-row check and without setting the adapter's
     * loading flag.
     */
    @Override
    public void onLoadMore() {
        if (feedAdapter.getItemCount() == 1) {
            if (null != feedPresenter) {
                feedPresenter.refreshSingleFeed();
            }
        } else {
            feedPresenter.loadMoreSingleFeed();
        }
    }

    /**
     * Lets the adapter pause before the fragment itself pauses.
     */
    @Override
    public void onPause() {
        if (this.feedAdapter != null) {
            this.feedAdapter.onPause();
        }
        super.onPause();
    }

    /**
     * A deleted post reloads the area summary, so its counts are up to date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostIdEvent event) {
        if (feedPresenter == null) {
            return;
        }
        feedPresenter.requestAoiSummary();
    }

    /*************************   Event implementation *******************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishStateEvent(PostPublishEvent event) {
        // Failed publishes and events with no post are ignored. The dialogs use the top activity
        // from the stack, not this fragment's activity. When a request says the user had no post
        // yet, a share dialog shows first and the score toast follows when it is dismissed; every
        // other success goes through handlePublishSuccess.
        LogUtils.i(LOG_TAG, "onPublishStateEvent " + event.toString());
        if (!event.success || event.post == null) {
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        boolean isFirstPost = event.request == null || event.request.isUserHasPost();
        if (!isFirstPost) {
            FirstPostShareDialog.Builder builder = new FirstPostShareDialog.Builder(activity);
            String previewUrlStr = PostContentDetail.getPreviewUrl(event.post.getPostDetail());
            builder.setPost(event.post)
                    .setPreview(previewUrlStr)
                    .setDismissCallback(new Runnable() {
                        @Override
                        public void run() {
                            showPowerToast(event.getScoreType(), event.getScore());
                        }
                    })
                    .build()
                    .show();
        } else {
            handlePublishSuccess(activity, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the feed becomes visible; the adapter resumes here rather than in onResume.
     */
    @Override
    public void onResumeWhenShowFeed() {
        if (this.feedAdapter != null) {
            this.feedAdapter.onResume();
        }
    }

    /**
     * Posts that are not in the adapter are ignored. The holder is null when the row is not laid
     * out, and the adapter's scrollPostTo receives it as it is.
     */
    @Override
    public void scrollPostTo(long postId, int offsetY) {
        int postPos = feedAdapter.indexInAdapter(postId);
        if (postPos < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(postPos);
        feedAdapter.scrollPostTo(holder, offsetY);
    }

    @Override
    public void scrollToPost(int position, long postId) {
        // Jumps to the adapter row of postId without animation.
        recyclerView.scrollToPosition(feedAdapter.indexInAdapter(postId));
    }

    /**
     * set the dynamic like view container
     *
     * @param container the parent view container
     */
    public void setDynamicLikeContainer(DynamicLikeHost container) {
        // Must be called before initView, because initRecyclerView copies this container into the
        // adapter only once.
        dynamicLikeContainer = container;
    }

    @Override
    public void setFeedActionCallback(FeedListener feedActionCallback) {
        // The adapter gets this callback only in initRecyclerView, but the fragment's own
        // callbacks read the field each time they run.
        this.feedActionCallback = feedActionCallback;
    }

    @Override
    public void setForeground(boolean isForeground) {
        // Passes the foreground state to the adapter.
        if (feedAdapter != null) {
            feedAdapter.setForeground(isForeground);
        }
    }

    @Override
    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
        if (feedPresenter != null) {
            feedPresenter.setFromLogin(fromLogin);
        }
    }

    /**
     * When the first row is already flush at the top, it refreshes only if the user clicked.
     * Otherwise it jumps to row 0, resets the title and refreshes. It also sets
     * pendingAutoRefresh, so onListScrolled retries the refresh once the list reports the top;
     * autoRefresh does nothing while a refresh is already running.
     */
    @Override
    public void smoothScrollToTopAndRefresh(boolean userClicked) {
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        if (view == null) {
            return;
        }
        if (layoutManager.findFirstVisibleItemPosition() == 0 && view.getY() >= 0) {
            if (userClicked) {
                autoRefresh();
            }
            return;
        }
        recyclerView.scrollToPosition(0);
        pendingAutoRefresh = true;
        titleLayout.ensureOriginScrollState();
        autoRefresh();
    }

    @Override
    public void startCurrentVideo() {
        if (feedAdapter != null && recyclerView != null) {
            // Starts the current video 500ms later, after the list has had time to settle.
            recyclerView.postDelayed(() -> feedAdapter.startCurrentVideo(), 500);
        }
    }

    @Override
    public void stopFeedPlay() {
        if (this.feedAdapter != null) {
            this.feedAdapter.stopCurrentVideo();
        }
    }

    @Override
    public void updateBadgeStates(BadgeModel badge) {
        if (this.titleLayout != null && badge != null) {
            // Badge updates only change the follower count shown in the title.
            this.titleLayout.updateFollowCount(badge.getNewFollowerCount());
        }
    }

    @Override
    public void updateFaceMessage() {
        // The header adapter handles face message updates.
        if (headViewHolder != null) {
            headViewHolder.updateFaceMessage();
        }
    }

    @Override
    public void autoRefresh() {
        // Refreshes at once with no delay.
        autoRefresh(0);
        LogUtils.i(LOG_TAG, "autoRefresh");
    }

    public void autoRefresh(int delay) {
        // Skipped while a refresh is running. Otherwise the refresh layout opens its header and
        // calls onRefresh, which runs refreshData.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh(delay);
        }
    }

    /**
     * Does nothing without a presenter. It reloads the feed data, resets the current video, the
     * location, the meet data and the area summary, and the user profile while none is stored.
     */
    public void refreshData() {
        if (feedPresenter == null) {
            return;
        }
        feedPresenter.refreshData();
        feedAdapter.resetCurrentVideo();
        refreshLocation();
        feedPresenter.refreshFenceMeet();
        feedPresenter.requestAoiSummary();
        if (userHomePage == null) {
            feedPresenter.loadUserProfile();
        }
    }

    @Override
    public void refreshLocation() {
        if (feedPresenter == null) {
            return;
        }
        // Does nothing without a presenter.
        feedPresenter.refreshLocation();
    }

    @Override
    public void resetMuteState(boolean fromPlayer) {
        if (feedAdapter != null) {
            feedAdapter.resetMuteState(true);
        }
    }
}
