/*
 * Runs a screen that pairs a map with a two-column feed of posts for one aoi, optionally narrowed
 * to a poi, where the feed list slides vertically over the map. A single float, the list's
 * translationY, holds the panel state. applyContentTranslation moves the list, the shadow and the
 * map together and restyles the title, while the drag, fling, back and tap handlers snap it among
 * a top stop (-getCollapsedOffset()), FOLD_THRESHOLD_PX and the root height. Feed data arrives
 * through the AoiPoiFeedPresenter callbacks in feedCallback, each of which drops results whose aoi
 * or poi no longer match the current ones. Map marker selections fill aoiMapList, which drives the
 * pager or the single brief view, and map info replies from the stores are cached per aoi id in
 * aoiMapInfoCache.
 */
package com.alibaba.android.geography.biz.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapNavigationUtil;
import com.alibaba.android.geography.biz.aoifeed.AoiFeedDialog;
import com.alibaba.android.geography.biz.aoifeed.AoiHeadAdapter;
import com.alibaba.android.geography.biz.aoifeed.feed.AoiFeedView;
import com.alibaba.android.geography.biz.aoifeed.feed.AoiPoiFeedPresenter;
import com.alibaba.android.geography.biz.map.listener.AoiSelectListener;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.chat.AoiShareMessageBean;
import com.alibaba.android.luffy.biz.chat.ChattingPostBrief;
import com.alibaba.android.luffy.biz.chat.PoiShareMessageBean;
import com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostLocationEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.RefreshFeedEvent;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.commons.RBDataCatcher;
import com.alibaba.android.luffy.tools.ColorUtils;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.ScrollFlingUtils;
import com.alibaba.android.luffy.widget.AoiBriefView;
import com.alibaba.android.luffy.widget.NestedScrollRefreshLayout;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiMapInfoBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiMapInfoVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.view.StaggeredGridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/map/aoi_explore")
public class AoiExploreActivity extends BaseFeedsActivity implements FeedListener, View.OnClickListener, AoiSelectListener {
    /**
     * Feed orderings passed to the presenter's refreshData. 0 and 1 select the positive and
     * reverse orders; 2 also makes loadMorePosts page by the last post's rank instead of its
     * creation time.
     */
    public static final int REQUEST_TYPE_POSITIVE = 0;
    public static final int REQUEST_TYPE_REVERSE = 1;
    public static final int REQUEST_TYPE_RANK = 2;
    /**
     * Intent extra keys read by readAoiArguments and readIntentExtras. EXTRA_TARGET_POST_ID is
     * read as a string and used only when it holds digits only.
     */
    public static final String EXTRA_AOI_ID = "aoiId";
    public static final String EXTRA_AOI_NAME = "aoiName";
    public static final String EXTRA_AOI_CITY = "aoiCity";
    public static final String EXTRA_POI_ID = "poiId";
    public static final String EXTRA_POI_NAME = "poiName";
    public static final String EXTRA_REFRESH_TYPE = "refreshType";
    public static final String EXTRA_TARGET_POST_ID = "extra_target_post_id";
    public static final String EXTRA_REFRESH_FEED = "extra_refresh_feed";
    public static final String EXTRA_OVERRIDE_PENDING_TRANSITION = "overridePendingTrasition";
    /**
     * Pixel sizes fixed once at class load from the display density. At density 3,
     * PAGE_TRANSLATION_PX is 60, HIDE_TRANSLATION_PX is 660 and FOLD_THRESHOLD_PX is 720, the
     * middle stop of the panel.
     */
    private static final float PAGE_TRANSLATION_PX = DisplayUtils.dp2px(20.0F);
    private static final int LAYOUT_EXTRA_PX = DisplayUtils.dp2px(2.0F);
    private static final float HIDE_TRANSLATION_PX = DisplayUtils.dp2px(220.0F);
    private static final int FOLD_THRESHOLD_PX = DisplayUtils.dp2px(240.0F);
    /**
     * Negative offsets that tie the map and the shadow to the list. On a 2340 px screen at density
     * 3, MAP_OFFSET_PX is 780 - 2340 = -1560, so a list translation of 720 puts the map at -840.
     * STATUS_BAR_OFFSET_PX adds the status bar height only below API level M.
     */
    private static final int MAP_OFFSET_PX = DisplayUtils.dp2px(260.0F) - DisplayUtils.getScreenHeightPx();
    private static final int STATUS_BAR_OFFSET_PX = DisplayUtils.dp2px(20.0F) - DisplayUtils.getScreenHeightPx() + (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? DisplayUtils.getStatusBarHeight() : 0);
    private final String logTag = "AoiExploreActivity";
    protected AoiHeadAdapter aoiHeadView;
    protected RecyclerView feedRecyclerView;
    protected AoiFeedAdapter feedAdapter;
    protected StaggeredGridLayoutManager layoutManager;
    /**
     * initialAoiId is the aoi the screen opened with. currentAoiId is the aoi whose feed is loaded
     * and is compared in every feedCallback method. selectedAoiId follows pager and marker
     * selection and is read only by navigateToAoi.
     */
    protected String initialAoiId;
    protected String currentAoiId;
    protected String selectedAoiId;
    protected String poiId;
    private String aoiName;
    private String aoiCity;
    protected String poiName;
    protected String titleText;
    protected View titleBackground;
    protected TextView titleView;
    protected Bundle savedState;
    /**
     * Number of posts received for the current aoi: set from the first page in refreshFeed and
     * increased by each later page in addFeed.
     */
    protected int feedLoadedCount;
    protected int requestType = REQUEST_TYPE_POSITIVE;
    private ViewGroup titleBar;
    private ImageView backIcon;
    private FrameLayout rootLayout;
    private int statusBarHeight;
    private int topBarHeight;
    private boolean isTitleDark = false;
    private ViewPager viewPager;
    private AoiBriefView singleAoiBriefView;
    private View staticMapView;
    private View shadowBottomView;
    private AoiExploreMap mapView;
    private View locateButton;
    private View searchButton;
    private AoiInfoPagerAdapter aoiPagerAdapter;

    /**
     * isPanelAnimating makes animatePanelTo ignore new requests until the running animation ends
     * or is cancelled. isPanelExpanded is the last requested indicator visibility, which
     * refreshPanelVisibility replays after each animation.
     */
    private boolean isPanelAnimating;
    private boolean isPanelExpanded;

    private boolean overridePendingTransition;
    /**
     * Set from the aoi's country in loadAoiDetail. When false, the navigate icon only shows a
     * toast, and a drag cannot move the panel further down once its translation is at or past
     * FOLD_THRESHOLD_PX.
     */
    private boolean isInChina = true;
    /**
     * Title bar icons created in addShareButtons, in the order navigate, sort, share. Their
     * visibility follows the indicator state and whether the feed has posts.
     */
    private List<ImageView> shareButtons = new ArrayList<>();
    /**
     * Local copy of the loaded posts, replaced in refreshFeed and appended in addFeed. It is the
     * list handed to the post detail view through notifyPostDetailChanged.
     */
    private List<FeedPostBean> feedPosts = new ArrayList<>();

    /**
     * Meet users that arrived before the head bean. refreshFenceMeet parks them here, and
     * onAoiLighterCompleted replays them once aoiHeadBean is set.
     */
    private boolean hasPendingMeetUsers = false;

    /**
     * Root layout height, set by onRootLayoutChanged. A list translation equal to it pushes the
     * list fully below the root, and 0 means no non-zero root height has been seen yet.
     */
    private int panelExpandedHeight;
    /**
     * Aoi briefs from the latest marker or aoi selection. More than one entry shows the pager; one
     * or none uses the single brief view.
     */
    private List<AoiMapBean> aoiMapList = new ArrayList<>();
    private List<Store> dataHandlers;
    private AoiPoiFeedPresenter feedPresenter;
    /**
     * Height of the head's name layout less 10dp, kept current by the listener set in onCreate. It
     * feeds getCollapsedOffset and therefore the top stop and the list height.
     */
    private int nameViewHeight = DisplayUtils.dp2px(17.0F);
    private AoiBean aoiBean;
    private int senderCount;
    private int postCount;
    private String aoiPicUrl;
    /**
     * Map info per aoi id, filled by handleAoiMapInfo. onPageSelected and onMarkerSelect consult
     * it to avoid requesting info that is already cached.
     */
    private HashMap<String, AoiMapInfoBean> aoiMapInfoCache = new HashMap<>();
    private List<AoiMeetHomeUserBean> pendingMeetUsers;
    /**
     * Receives presenter results. Each method first compares the reply's aoi id, and the poi id
     * where one is given, with the current ones. A reply that lands after switchAoi has changed
     * them is therefore dropped.
     */
    private AoiFeedView feedCallback = new AoiFeedView() {
        @Override
        public void addFeed(String aoiId, String poiId, List<FeedPostBean> list) {
            if (!TextUtils.equals(aoiId, currentAoiId) || !TextUtils.equals(poiId, AoiExploreActivity.this.poiId)) {
                return;
            }
            if (feedAdapter != null) {
                feedAdapter.setLoadingMore(false);
                // A null or empty page marks the end for both the grid and the post detail view,
                // so neither asks for more; increment still receives that list.
                if (list == null || list.size() == 0) {
                    feedAdapter.setLoadMoreFinished(true);
                    setPostDetailLoadMoreFinished(true);
                }
                feedAdapter.increment(list);
            }
            if (null != list) {
                feedLoadedCount += list.size();
            }
            if (list != null) {
                feedPosts.addAll(list);
            }
            // The detail view always gets the whole accumulated list, not just the new page.
            notifyPostDetailChanged(feedPosts);
        }

        @Override
        public void onAoiFirstPost(String aoiId, PostModel post) {
            if (!TextUtils.equals(aoiId, currentAoiId)) {
                return;
            }
            // Copies the post's sender into the lighter fields of the head bean and pushes the
            // bean to the head. Nothing happens while the head bean or the post is null.
            if (aoiHeadBean != null && post != null) {
                aoiHeadBean.setLighterAvatar(post.getSenderAvatar());
                aoiHeadBean.setLighterName(post.getSenderName());
                aoiHeadBean.setLighterUid(post.getSenderId());
                aoiHeadBean.setLightTime(post.getGmtCreate());
                aoiHeadView.setAoiLighterBean(aoiHeadBean);
            }
        }

        @Override
        public void onAoiHasFollowResponse(String aoiId, boolean hasFollowed) {
            if (!TextUtils.equals(aoiId, currentAoiId)) {
                return;
            }
            // A followed aoi is reloaded; otherwise a hint toast is shown and the screen closes.
            if (hasFollowed) {
                refreshAoiData();
            } else {
                ToastUtils.show(AoiExploreActivity.this, com.alibaba.android.luffy.R.string.unfollow_aoi_hint, Toast.LENGTH_LONG);
                // aoi/poi未被关注时离开页面
                finish();
            }
        }

        @Override
        public void onAoiHotPost(String aoiId, List<PostModel> list) {
            if (!TextUtils.equals(aoiId, currentAoiId)) {
                return;
            }
            aoiHeadView.setAoiHotPostList(list);
        }

        @Override
        public void onAoiLighterCompleted(String aoiId, String poiId, AoiPoiFeedHeadBean bean, boolean fromCache) {
            if (!TextUtils.equals(aoiId, currentAoiId) || !TextUtils.equals(poiId, AoiExploreActivity.this.poiId)) {
                return;
            }

            if (bean == null) {
                return;
            }
            aoiHeadBean = bean;

            // Meet users that came in earlier are applied now, because refreshFenceMeet needs the
            // lighter uid from this bean to filter them.
            if (hasPendingMeetUsers) {
                hasPendingMeetUsers = false;
                refreshFenceMeet(aoiId, pendingMeetUsers, true);
            }

            // For cached beans, the JSON form is stored under "aoi_lighter" plus the aoi id, and
            // only written when it differs from the stored value. If the lighter name or avatar is
            // empty, the presenter is asked for the first post so onAoiFirstPost can fill them.
            if (fromCache) {
                String jsonString = JSON.toJSONString(bean);
                if (!jsonString.equals(RBDataCatcher.getValue("aoi_lighter" + currentAoiId))) {
                    RBDataCatcher.saveOrUpdate("aoi_lighter" + currentAoiId, jsonString);
                }

                String lighterName = bean.getLighterName();
                String lighterAvater = bean.getLighterAvatar();
                if (TextUtils.isEmpty(lighterName) || TextUtils.isEmpty(lighterAvater)) {
                    feedPresenter.queryFirstPost();
                }
            }
            aoiHeadView.setAoiLighterBean(bean);
            // The grid returns to its first item after each head update.
            feedRecyclerView.scrollToPosition(0);
        }

        @Override
        public void refreshFeed(String aoiId, String poiId, List<FeedPostBean> posts, boolean isFromRemote) {
            LogUtils.i(logTag, "refreshFeed " + posts + ", " + (null == posts?0:posts.size()) + ", " + isFromRemote);
            if (!TextUtils.equals(aoiId, currentAoiId) || !TextUtils.equals(poiId, AoiExploreActivity.this.poiId)) {
                return;
            }
            // feedPosts is rebuilt before refreshHeaderVisibility because that method reads it to
            // decide whether the head and title buttons show.
            feedPosts.clear();
            if (posts != null) {
                feedPosts.addAll(posts);
            }

            refreshHeaderVisibility();

            // Only a remote result ends the loading state; a local refresh leaves it on.
            if (isFromRemote) {
                if (feedAdapter != null) {
                    feedAdapter.setLoading(false);
                }
            }

            if (null == posts || posts.size() == 0) {
                feedLoadedCount = 0;
            } else {
                feedLoadedCount = posts.size();
            }

            if (feedAdapter != null) {
                feedAdapter.refreshList(posts);
            }

            // While the intent gave a target post, each refresh waits one second, then closes the
            // loading dialog, raises the panel to the top stop and scrolls the grid to that post.
            // targetPostId is not reset here.
            if (targetPostId > 0) {
                feedRecyclerView.postDelayed(() -> {
                    loadingDialog.cancel();
                    smoothScrollLayerToTop();
                    scrollToPostId(targetPostId);
                }, 1000L);
            }
            // A fresh first page reopens paging for both the detail view and the grid.
            setPostDetailLoadMoreFinished(false);
            notifyPostDetailChanged(feedPosts);
            if (feedAdapter != null) {
                feedAdapter.setLoadMoreFinished(false);
            }
        }

        @Override
        public void refreshFenceMeet(String aoiId, List<AoiMeetHomeUserBean> users, boolean fromCache) {
            if (!TextUtils.equals(aoiId, currentAoiId)) {
                return;
            }
            // Without the head bean the lighter uid is unknown, so the users wait in
            // pendingMeetUsers until onAoiLighterCompleted.
            if (aoiHeadBean == null) {
                pendingMeetUsers = users;
                hasPendingMeetUsers = true;
            } else {
                // 只有点亮者本人时清空列表
                if (null != users && users.size() == 1
                        && String.valueOf(aoiHeadBean.getLighterUid()).equals(users.get(0).getReferId())) {
                    users.clear();
                }
                aoiHeadView.refreshDataToViewHolder(users);
                refreshHeaderVisibility();
            }
        }

        @Override
        public void refreshPostCount(String aoiId, String poiId, int feedCount, int senders, int meetSign, String cover, boolean fromCache) {
            if (!TextUtils.equals(aoiId, currentAoiId) || !TextUtils.equals(poiId, AoiExploreActivity.this.poiId)) {
                return;
            }
            // Counts and cover are kept for the chat messages built by shareAoiToChat and
            // sharePoiToChat.
            postCount = feedCount;
            senderCount = senders;
            aoiPicUrl = cover;
            aoiHeadView.refreshPostCount(postCount, senderCount, meetSign);
            // Cached values are persisted under keys suffixed with the aoi id; each is written
            // only when it is missing or different.
            if (fromCache) {
                String aoiFeedCount = RBDataCatcher.getValue("aoi_feed_count_" + currentAoiId);
                if (null == aoiFeedCount || !aoiFeedCount.equals(Integer.toString(feedCount))) {
                    RBDataCatcher.saveOrUpdate("aoi_feed_count_" + currentAoiId, Integer.toString(feedCount));
                }
                String aoiFeedCover = RBDataCatcher.getValue("aoi_feed_cover_" + currentAoiId);
                if (null == aoiFeedCover || !aoiFeedCover.equals(cover)) {
                    RBDataCatcher.saveOrUpdate("aoi_feed_cover_" + currentAoiId, cover);
                }
            }
        }

        @Override
        public void refreshTitle(String aoiId, String poiId, String feedTitle, boolean isLoadingDone) {
            if (!TextUtils.equals(aoiId, currentAoiId) || !TextUtils.equals(poiId, AoiExploreActivity.this.poiId)) {
                return;
            }

            // An empty title keeps the one already shown, and the head is not updated.
            if (TextUtils.isEmpty(feedTitle)) {
                return;
            }
            titleView.setText(feedTitle);
            if (aoiHeadView != null) {
                aoiHeadView.setGeographyInfo(currentAoiId, aoiName, aoiCity, AoiExploreActivity.this.poiName, feedTitle, "");
            }
        }

        @Override
        public void showLoading() {

        }

        @Override
        public void dismissLoad() {

        }
    };
    private AoiPoiFeedHeadBean aoiHeadBean;
    private boolean shouldRefreshFeed;
    private long targetPostId;
    private LoadingDialog loadingDialog;
    private ValueAnimator panelAnimator;
    /**
     * Opens the sort dialog with the option matching the current requestType in one colour and the
     * other two in another. Each choice goes through updateRequestType, which reloads the feed.
     */
    private View.OnClickListener sortClickListener = view -> new AoiFeedDialog.Builder(AoiExploreActivity.this).setColorPositive(requestType == REQUEST_TYPE_POSITIVE ? 0xFF28FA9B : 0xFF2E3033)
            .setColorReverse(requestType == REQUEST_TYPE_REVERSE ? 0xFF28FA9B : 0xFF2E3033)
            .setColorRank(requestType == REQUEST_TYPE_RANK ? 0xFF28FA9B : 0xFF2E3033)
            .setRankListener((DialogInterface dialog, int which) -> {
                updateRequestType(REQUEST_TYPE_RANK);
            })
            .setPositiveListener((DialogInterface dialog, int which) -> {
                updateRequestType(REQUEST_TYPE_POSITIVE);
            })
            .setReverseListener((DialogInterface dialog, int which) -> {
                updateRequestType(REQUEST_TYPE_REVERSE);
            }).create().show();

    /**
     * Shares the aoi when no poi is set, otherwise the poi, judged by poiId at click time.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(poiId)) {
                shareAoiToChat();
            } else {
                sharePoiToChat();
            }
        }
    };
    /**
     * Shared by every pager page and the single brief view. A tap, or a fling with negative
     * velocityY, loads the current pager item's aoi and moves the panel to FOLD_THRESHOLD_PX. The
     * size check keeps an empty aoiMapList from being indexed.
     */
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets the detector go on to report the tap or
            // fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int pos = viewPager.getCurrentItem();

            if (velocityY < 0 && pos < aoiMapList.size()) {
                AoiMapBean select = aoiMapList.get(pos);
                switchAoi(select.getAoiId());
                expandFeedPanel();
                AnalyticsTracker.onUTPageClick("Page_MapExplore", "UnfoldAOIFeed");
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int pos = viewPager.getCurrentItem();
            if (pos < aoiMapList.size()) {
                AoiMapBean select = aoiMapList.get(pos);
                switchAoi(select.getAoiId());
                expandFeedPanel();
                AnalyticsTracker.onUTPageClick("Page_MapExplore", "UnfoldAOIFeed");
                return true;
            }
            return false;
        }
    };
    /**
     * Starts paging when scrolling stops with the last adapter item in view. With two spans, the
     * last visible positions go into a two-slot array: for 21 items and positions [20, 19], the
     * maximum 20 equals 21 - 1, so loadMorePosts runs unless paging is finished.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) feedRecyclerView.getLayoutManager();
                    int[] lastPos = new int[2];
                    layoutManager.findLastVisibleItemPositions(lastPos);
                    int maxPosition = Math.max(lastPos[0], lastPos[1]);
                    if (!feedAdapter.isLoadMoreFinished() && maxPosition == (feedAdapter.getItemCount() - 1)) {
                        loadMorePosts();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Blends the title between the light and dark styles. With alpha 0.75 and a 200 px title bar,
     * the text is 0.75 opaque and sits (0.75 - 1) * 200 / 4 = -12.5 px up, and the icons get a
     * colour between white and black. Values above 1 are clamped, and 1 itself uses showDarkTitle.
     */
    private void applyTitleAlpha(float alpha) {
        alpha = alpha > 1 ? 1 : alpha;
        if (alpha == 1) {
            showDarkTitle();
        } else {
            int titleTextColor = alpha == 0 ? Color.WHITE : ColorUtils.caculateColor(Color.WHITE, Color.BLACK, alpha);
            titleView.setAlpha(alpha);
            titleView.setTranslationY((alpha - 1) * (float) titleBar.getHeight() / 4f);
            backIcon.setColorFilter(titleTextColor);
            tintTitleIcons(titleTextColor);
            titleBackground.setAlpha(alpha);
            setDarkStatusBarIcon(false);
        }
    }

    /**
     * Moves the panel. The list takes ty, the shadow follows with STATUS_BAR_OFFSET_PX added, and
     * the map follows with MAP_OFFSET_PX added but capped at 0 so it never moves down. On a 2340
     * px screen at density 3, ty 2200 gives -1560 + 2200 = 640, capped to 0.
     */
    private void applyContentTranslation(float ty) {
        float mapTranslation = Math.min(MAP_OFFSET_PX + ty, 0f);

        feedRecyclerView.setTranslationY(ty);
        shadowBottomView.setTranslationY(STATUS_BAR_OFFSET_PX + ty);
        mapView.setTranslationY(mapTranslation);
        updateTitleForOffset(ty);
    }

    /**
     * Moves the panel to the middle stop FOLD_THRESHOLD_PX, resets the grid to its top and
     * recentres the map. The scroll reset takes effect at once while the translation is still
     * animating.
     */
    private void expandFeedPanel() {
        animateTranslation(getPanelTranslation(), FOLD_THRESHOLD_PX);
        if (feedRecyclerView != null) {
            feedRecyclerView.stopScroll();
        }
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (mapView != null) {
            mapView.moveToCentrePoint();
        }
    }

    /**
     * Animates the list to -getCollapsedOffset(), the most negative translation the drag handler
     * allows, and resets the grid to its first item.
     */
    private void hideFeedPanel() {
        animateTranslation(getPanelTranslation(), -getCollapsedOffset());
        if (feedRecyclerView != null) {
            feedRecyclerView.stopScroll();
        }
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Builds a chat share message for the current aoi and opens the send editor with request code
     * 256. The list is scanned from the top and up to three posts with a non-empty preview url are
     * added as briefs. Posts without a preview are skipped rather than counted.
     */
    private void shareAoiToChat() {

        AoiShareMessageBean message = new AoiShareMessageBean();
        message.setAoiId(currentAoiId);
        message.setAoiName(aoiName);
        message.setAoiCity(aoiCity);
        message.setAoiPostCount(postCount);
        message.setSenderCount(senderCount);
        message.setAoiPic(aoiPicUrl);

        List<FeedPostBean> posts = feedAdapter == null ? null : feedAdapter.getList();
        if (posts != null && !posts.isEmpty()) {
            List<ChattingPostBrief> postList = new ArrayList<>();
            for (int i = 0; i < posts.size() && postList.size() < 3; i++) {
                FeedPostBean feedPostBean = posts.get(i);
                ChattingPostBrief chattingPostBrief = new ChattingPostBrief();
                chattingPostBrief.setOtherContentType(feedPostBean.getType());
                String previewUrl = PostContentDetail.getPreviewUrl(feedPostBean.getPost().getPostDetail());
                if (!TextUtils.isEmpty(previewUrl)) {
                    chattingPostBrief.setCoverURL(previewUrl);
                    postList.add(chattingPostBrief);
                }
            }
            message.setPostList(JSON.toJSONString(postList));
        }
        PublishRequest.PublishRequestBuilder publishRequestBuilder = new PublishRequest.PublishRequestBuilder();
        publishRequestBuilder.setSendType(1);
        publishRequestBuilder.setResourceType(2);
        publishRequestBuilder.setForwardAoiBean(message);

        RBActivityLauncherUtils.enterSendEditActivity(this, 256, publishRequestBuilder.build());
    }

    /**
     * A 300 ms move with a decelerating curve and no end action.
     */
    private void animateTranslation(float from, float to) {
        animatePanelTo(from, to, 300, null);
    }

    /**
     * Works like shareAoiToChat but for the poi: it also carries the poi id and name, and it uses
     * resource type 3 where the aoi share uses 2.
     */
    private void sharePoiToChat() {
        PoiShareMessageBean message = new PoiShareMessageBean();
        message.setAoiId(currentAoiId);
        message.setAoiName(aoiName);
        message.setAoiCity(aoiCity);
        message.setPoiPostCount(postCount);
        message.setSenderCount(senderCount);
        message.setPoiId(poiId);
        message.setPoiName(poiName);
        message.setPoiPic(aoiPicUrl);

        List<FeedPostBean> posts = feedAdapter == null ? null : feedAdapter.getList();
        if (posts != null && !posts.isEmpty()) {
            List<ChattingPostBrief> postList = new ArrayList<>();
            for (int i = 0; i < posts.size() && postList.size() < 3; i++) {
                FeedPostBean feedPostBean = posts.get(i);
                ChattingPostBrief chattingPostBrief = new ChattingPostBrief();
                chattingPostBrief.setOtherContentType(feedPostBean.getType());
                String previewUrl = PostContentDetail.getPreviewUrl(feedPostBean.getPost().getPostDetail());
                if (!TextUtils.isEmpty(previewUrl)) {
                    chattingPostBrief.setCoverURL(previewUrl);
                    postList.add(chattingPostBrief);
                }
            }
            message.setPostList(JSON.toJSONString(postList));
        }
        PublishRequest.PublishRequestBuilder publishRequestBuilder = new PublishRequest.PublishRequestBuilder();
        publishRequestBuilder.setSendType(1);
        publishRequestBuilder.setResourceType(3);
        publishRequestBuilder.setForwardPoiBean(message);

        RBActivityLauncherUtils.enterSendEditActivity(this, 256, publishRequestBuilder.build());
    }

    /**
     * Animates the list translation between two values through applyContentTranslation. A call
     * made while another animation runs is ignored, so onNestedScroll cancels panelAnimator before
     * moving the panel itself. Targets past FOLD_THRESHOLD_PX refresh the indicator before the
     * move starts. Passing an end action switches to a linear curve, and that action runs after
     * the flag is cleared.
     */
    private void animatePanelTo(float from, float to, long durationMs, Runnable onAnimEnd) {
        if (isPanelAnimating) {
            return;
        }
        if (to > FOLD_THRESHOLD_PX) {
            updateFeedPanelVisibility(to, this.isPanelExpanded, false);
        }
        panelAnimator = ValueAnimator.ofFloat(from, to);
        panelAnimator.setInterpolator(onAnimEnd == null ? new DecelerateInterpolator() : new LinearInterpolator());
        panelAnimator.setDuration(durationMs);
        panelAnimator.addUpdateListener(valueAnimator -> applyContentTranslation((float) valueAnimator.getAnimatedValue()));
        panelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isPanelAnimating = false;
                // Cancel and end both clear the flag and reapply the indicator visibility for the
                // final offset.
                refreshPanelVisibility(isPanelExpanded, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isPanelAnimating = false;
                refreshPanelVisibility(isPanelExpanded, false);
                if (null != onAnimEnd) {
                    onAnimEnd.run();
                }
            }
        });
        // The flag is set before start so that any other panel request during the animation is
        // refused.
        isPanelAnimating = true;
        panelAnimator.start();
    }

    private void showStaticMap() {
        mapView.setVisibility(View.GONE);
        staticMapView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the panel down to panelExpandedHeight, where the list leaves the root and the map is
     * uncovered, and logs the fold click.
     */
    private void foldFeedPanel(float currentOffset) {
        animatePanelTo(currentOffset, getExpandedOffset(), 300, null);
        AnalyticsTracker.onUTPageClick("Page_MapExplore", "FoldAOIFeed");
    }

    /**
     * Dragger tap: at or above FOLD_THRESHOLD_PX the panel drops to the root height; below it, the
     * panel returns to the threshold.
     */
    private void toggleFeedPanel() {
        float currentOffset = getPanelTranslation();
        if (currentOffset <= FOLD_THRESHOLD_PX) {
            foldFeedPanel(currentOffset);
        } else {
            expandFeedPanel();
        }
    }

    /**
     * Shows or hides the aoi indicator and swaps the map buttons with the title buttons. At or
     * above the threshold both indicators are hidden and the method returns early, leaving the
     * buttons untouched. Otherwise the pager serves more than one aoi and the single brief serves
     * one. A view already in the requested state also returns early. Animated shows slide up from
     * 220dp below; animated hides slide down and then go GONE.
     */
    private void updateFeedPanelVisibility(float offset, boolean showPanel, boolean animated) {
        // The request is stored even on an early return, so refreshPanelVisibility can replay it
        // later.
        isPanelExpanded = showPanel;
        int countBubbles = aoiMapList.size();
        if (offset <= FOLD_THRESHOLD_PX) {
            viewPager.setVisibility(View.GONE);
            singleAoiBriefView.setVisibility(View.GONE);
            return;
        }
        View showView;
        if (countBubbles > 1) {
            showView = viewPager;
            singleAoiBriefView.setVisibility(View.GONE);
        } else {
            showView = singleAoiBriefView;
            viewPager.setVisibility(View.GONE);
        }
        if (showPanel && showView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!showPanel && showView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animated) {
            showView.clearAnimation();
            if (showPanel) {
                showView.setTranslationY(HIDE_TRANSLATION_PX);
                showView.setVisibility(View.VISIBLE);
                showView.animate().setListener(null).translationY(0).start();
            } else {
                // Captured so that the end callback hides the same view that was animated out.
                View hiddenView = showView;
                showView.animate().translationY(HIDE_TRANSLATION_PX).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hiddenView.setVisibility(View.GONE);
                    }
                }).start();
            }
        } else {
            showView.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        }

        if (showPanel) {
            locateButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            for (int index = 0; index < shareButtons.size(); index++) {
                shareButtons.get(index).setVisibility(View.VISIBLE);
            }
        } else {
            locateButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            for (int index = 0; index < shareButtons.size(); index++) {
                shareButtons.get(index).setVisibility(View.GONE);
            }
        }
    }

    private void refreshPanelVisibility(boolean expanded, boolean animated) {
        updateFeedPanelVisibility(getPanelTranslation(), expanded, animated);
    }

    /**
     * Distance the list may rise above 0. With nameViewHeight 51 and a 75 px status bar, API level
     * M and above give 51 - 75 / 5 = 36, while older versions give 51 + 75 = 126. The panel's top
     * stop is the negative of this value.
     */
    private float getCollapsedOffset() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight();
        return nameViewHeight + (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? statusBarHeight : -statusBarHeight / 5f);
    }

    private void updateListHeight() {
        if (feedRecyclerView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = feedRecyclerView.getLayoutParams();
        // The list height is the root height plus the collapsed offset plus 2dp, so it covers the
        // distance it can be raised; at density 3 this is 2200 + 36 + 6 = 2242.
        layoutParams.height = (int) (panelExpandedHeight + getCollapsedOffset() + LAYOUT_EXTRA_PX);
        feedRecyclerView.setLayoutParams(layoutParams);
    }

    private float getExpandedOffset() {
        return panelExpandedHeight;
    }

    /**
     * The list's translationY is the panel state read by every snap, toggle and scroll decision.
     */
    private float getPanelTranslation() {
        return feedRecyclerView.getTranslationY();
    }

    /**
     * 处理手势滑动时目标位置的选择关系
     *
     * @param currentOffset 当前位置
     */
    private float snapTargetOffset(float currentOffset) {
        // Three stops, split at half the threshold and halfway between the threshold and the root
        // height. With 720 and 2200, offsets under 360 go to the top stop, offsets under 1460 go
        // to 720, and the rest go to 2200, so 1000 snaps to 720.
        float expandedOffset = getExpandedOffset();
        float middleOffset = (expandedOffset + FOLD_THRESHOLD_PX) / 2f;
        return currentOffset < FOLD_THRESHOLD_PX / 2f ? -getCollapsedOffset() : (currentOffset < middleOffset ? FOLD_THRESHOLD_PX : expandedOffset);
    }

    /**
     * Wires the multi-aoi pager and the single brief view. The pager's pages get their touch
     * forwarding in AoiInfoPagerAdapter; the single brief view gets it here, so taps and flings on
     * either open the feed.
     */
    private void initViewPagerAndIndicator() {
        viewPager = findViewById(com.alibaba.android.luffy.R.id.aaf_aoi_indicator);
        singleAoiBriefView = findViewById(com.alibaba.android.luffy.R.id.aaf_single_aoi_indicator);

        viewPager.setOffscreenPageLimit(2);
        aoiPagerAdapter = new AoiInfoPagerAdapter();
        viewPager.setAdapter(aoiPagerAdapter);
        // Off-centre pages sit PAGE_TRANSLATION_PX lower and rise as they near the centre. At
        // density 3, a page at position -0.5 sits 60 * 0.5 = 30 px down.
        viewPager.setPageTransformer(true, (page, position) -> {
            if (position <= -1 || position >= 1) {
                page.setTranslationY(PAGE_TRANSLATION_PX);
            } else if (position < 0) {
                page.setTranslationY(-PAGE_TRANSLATION_PX * position);
            } else {
                page.setTranslationY(PAGE_TRANSLATION_PX * position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page as the selected aoi and requests its map info when none is
                // cached yet.
                AoiMapBean bean = aoiMapList.get(position);
                String aoiId = bean.getAoiId();
                selectedAoiId = aoiId;
                if (aoiMapInfoCache.get(aoiId) == null) {
                    MapRequest.requestAoiMapInfo(bean.getAoiId());
                }
                AnalyticsTracker.onUTPageClick("Page_MapExplore", "MultiAOISlide");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        singleAoiBriefView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    /**
     * Reads the refresh-on-exit flag, the target post id and the feed order. A missing or
     * non-digit post id becomes -1, which turns off both the loading dialog in onCreate and the
     * delayed scroll in refreshFeed.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        shouldRefreshFeed = intent.getBooleanExtra(EXTRA_REFRESH_FEED, false);

        String postIdString = intent.getStringExtra(EXTRA_TARGET_POST_ID);
        if (TextUtils.isEmpty(postIdString) || !TextUtils.isDigitsOnly(postIdString)) {
            targetPostId = -1L;
        } else {
            targetPostId = Long.parseLong(postIdString);
        }
        requestType = intent.getIntExtra(EXTRA_REFRESH_TYPE, REQUEST_TYPE_POSITIVE);
    }

    /**
     * Runs on every root layout, but only a height change does any work. The first non-zero height
     * also places the panel at FOLD_THRESHOLD_PX. Then the stored height, the indicator visibility
     * and the list height are updated.
     */
    private void onRootLayoutChanged() {
        int rootHeight = rootLayout.getHeight();
        if (rootHeight == panelExpandedHeight) {
            return;
        }
        if (panelExpandedHeight == 0) { // first time initialization
            panelExpandedHeight = rootHeight;
            applyContentTranslation(FOLD_THRESHOLD_PX);
        }
        panelExpandedHeight = rootHeight;
        refreshPanelVisibility(isPanelExpanded, false);
        updateListHeight();
    }

    /**
     * The map view gets the saved state here. Its pause, resume and destroy calls come from the
     * activity lifecycle methods, and its clicks come back through this activity as
     * AoiSelectListener.
     */
    private void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(com.alibaba.android.luffy.R.id.amen_mapview);
        mapView.onCreate(savedInstanceState);
        mapView.setMapClickListener(this);
        staticMapView = findViewById(com.alibaba.android.luffy.R.id.aaf_static_map);
        shadowBottomView = findViewById(com.alibaba.android.luffy.R.id.aaf_shadow_bottom);
        locateButton = findViewById(com.alibaba.android.luffy.R.id.aaf_locate);
        searchButton = findViewById(com.alibaba.android.luffy.R.id.aaf_searrch);
        locateButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Refresh and load-more are disabled, so the refresh layout works only as a nested-scroll host
     * whose client moves the list's translation. The two-column staggered grid and its adapter are
     * then set up. The adapter takes the head holder from getHeadViewHolder, so aoiHeadView must
     * exist before this runs.
     */
    private void initRefreshLayout() {
        NestedScrollRefreshLayout refreshLayout = findViewById(com.alibaba.android.luffy.R.id.aaf_refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setNestedScrollClient(
                new NestedScrollRefreshLayout.NestedScrollClient() {
                    @Override
                    public boolean isOverDragging() {
                        return false;
                    }

                    @Override
                    public boolean canChildViewScrollDown(View target) {
                        float expanded = getExpandedOffset();
                        float panelOffset = getPanelTranslation();
                        // The client claims vertical scroll while the translation is above 0 and
                        // at most the root height; at or below 0 the list scrolls by itself.
                        return panelOffset > 0 && panelOffset <= expanded;
                    }

                    @Override
                    public int onNestedScroll(int dx, int dy) {
                        // Moves the panel by dy and returns how much of dy was used. From 500 with
                        // dy 100 and a top stop of -36, the panel goes to 400 and all 100 is used.
                        // From 20 with dy 100, the target -80 is clamped to -36 and only 20 -
                        // (-36) = 56 is used. The applied value is also capped at the root height.
                        int translation = (int) getPanelTranslation();
                        // Outside China, a negative dy at or past the threshold is refused, so a
                        // drag cannot push the panel further down.
                        if (!isInChina && dy < 0 && translation >= FOLD_THRESHOLD_PX) {
                            return 0;
                        }
                        float minimumOffset = -getCollapsedOffset();
                        if (translation < minimumOffset) {
                            return 0;
                        }
                        // A drag takes over from a running snap animation, which would otherwise
                        // keep moving the list underneath the finger.
                        if (isPanelAnimating) {
                            panelAnimator.cancel();
                        }
                        float targetTranslation = translation - dy;
                        int expectedTranslation = (int) Math.max(targetTranslation, minimumOffset);
                        float maxExpandedOffset = getExpandedOffset();
                        applyContentTranslation(Math.min(expectedTranslation, maxExpandedOffset));
                        return targetTranslation > minimumOffset ? dy : (int) (translation - minimumOffset);
                    }

                    @Override
                    public void onNestedFling(float velocityY) {
                        // For a negative velocity, the translation is projected by -velocity /
                        // 1000 * 300 px, capped at the root height, and then snapped. From 800 at
                        // -2000 the projection is 1400, which snaps to 720 with a 2200 root. A
                        // snap to the root height goes through foldFeedPanel so the fold is
                        // logged.
                        float maxFullHeightTranslation = getExpandedOffset();
                        float translation = getPanelTranslation();
                        if (velocityY < 0) {
                            float flingTranslation = Math.min(maxFullHeightTranslation, translation - (velocityY / 1000f) * 300);
                            float targetTranslationY = snapTargetOffset(flingTranslation);
                            if (Float.compare(maxFullHeightTranslation, targetTranslationY) == 0) {
                                foldFeedPanel(translation);
                            } else {
                                animateTranslation(translation, targetTranslationY);
                            }
                        } else {
                            // For a positive velocity, the spline fling distance picks the stop.
                            // The animation gets the share of the fling time that covers the
                            // distance to that stop, capped at 300 ms, and the velocity left at
                            // that moment is passed to the list as a fling. With distance 1000 and
                            // time 800 ms from 720, the stop is -36 and 756 / 1000 * 800 = 604 ms
                            // is capped to 300.
                            int currentVelocity = (int) velocityY;
                            float flingDistance = (float) ScrollFlingUtils.getSplineFlingDistance(currentVelocity);
                            float targetTranslationY = snapTargetOffset(translation - flingDistance);
                            long flingTime = ScrollFlingUtils.getSplineFlingDuration(currentVelocity);
                            float maxFlingDistance = Math.abs(targetTranslationY - translation);
                            long animationDuration = (long) (maxFlingDistance / flingDistance * flingTime);
                            float remainingVelocity = (float) (velocityY - ScrollFlingUtils.getSplineDeceleration(currentVelocity) * animationDuration);
                            animatePanelTo(translation, targetTranslationY, Math.min(animationDuration, 300),
                                    () -> feedRecyclerView.fling(0, (int) remainingVelocity));
                        }
                    }

                    @Override
                    public void onNestedScrollStopped(View consumer) {
                        // After a drag ends, the panel snaps to its nearest stop unless it already
                        // rests at the root height or on that stop. A root-height target goes
                        // through foldFeedPanel so the fold is logged.
                        float translation = getPanelTranslation();
                        float maxExpandedTranslation = getExpandedOffset();
                        if (Float.compare(translation, maxExpandedTranslation) == 0) {
                            return;
                        }

                        float targetOffset = snapTargetOffset(translation);
                        if (Float.compare(translation, targetOffset) == 0) {
                            return;
                        }
                        if (Float.compare(targetOffset, maxExpandedTranslation) == 0) {
                            foldFeedPanel(translation);
                        } else {
                            animateTranslation(translation, targetOffset);
                        }
                    }
                });
        feedRecyclerView = findViewById(com.alibaba.android.luffy.R.id.aaf_recycleview);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        feedRecyclerView.setLayoutManager(layoutManager);
        StaggeredGridItemDecoration itemDecoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5.0F), 0, 2, 1, DisplayUtils.dp2px(10.0F));
        feedRecyclerView.addItemDecoration(itemDecoration);
        feedAdapter = new AoiFeedAdapter(feedRecyclerView);
        feedAdapter.setFeedActionCallback(this);
        feedRecyclerView.setAdapter(feedAdapter);
        feedAdapter.setAoiInfo(currentAoiId, aoiName, aoiCity);
        feedAdapter.updatePoiInfo(currentAoiId, aoiName, aoiCity);
        feedRecyclerView.addOnScrollListener(scrollListener);
        feedAdapter.setHeadViewHolder(getHeadViewHolder());
        setFromPage();
    }

    /**
     * Starts the title in its light form with white icons. addShareButtons must run before
     * tintTitleIcons so the icons to tint exist.
     */
    private void initTitleBar() {
        backIcon = findViewById(com.alibaba.android.luffy.R.id.aaf_title_back);
        titleView = findViewById(com.alibaba.android.luffy.R.id.aaf_aoiname);
        titleView.setText(this.titleText);
        backIcon.setOnClickListener(this);

        titleBar = findViewById(com.alibaba.android.luffy.R.id.aaf_title);
        titleBar.setClickable(true);
        titleBackground = findViewById(com.alibaba.android.luffy.R.id.aaf_title_bg);

        addShareButtons(titleBar);
        tintTitleIcons(Color.WHITE);
        backIcon.setColorFilter(Color.WHITE);
    }

    /**
     * The grid and the title bar are built first because the layout callback uses them. The root
     * layout listener is added only after the map and shadow exist, since onRootLayoutChanged
     * moves them as well.
     */
    private void initViews(Bundle savedInstanceState) {
        initRefreshLayout();
        initTitleBar();

        rootLayout = findViewById(com.alibaba.android.luffy.R.id.aaf_root);
        attachDetailViewTo(rootLayout, true, true);
        initMapView(savedInstanceState);

        rootLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onRootLayoutChanged());
        initViewPagerAndIndicator();
    }

    /**
     * Caches the map info returned for a request. The action carries the requested ids as one
     * comma-separated string, matched by index to the response list: a request "a,b,c" answered
     * with two beans caches a and b only. The current aoi's entry then goes to the head, the grid
     * and the single brief view, and the pager rebuilds its pages.
     */
    private void handleAoiMapInfo(BaseAction action, AoiMapInfoVO vo) {
        GenericAction<String> genericAction = GenericAction.classCasting(String.class, action);
        if (null == genericAction) {
            return;
        }

        String requestedAoiIds = genericAction.getData();
        if (requestedAoiIds == null || vo == null || vo.getList() == null || vo.getList().size() == 0) {
            return;
        }

        String[] requestIds = requestedAoiIds.split(",");
        List<AoiMapInfoBean> mapInfoBeans = vo.getList();
        for (int index = 0; index < requestIds.length; index++) {
            String aoiId = requestIds[index];
            if (index < mapInfoBeans.size()) {
                aoiMapInfoCache.put(aoiId, mapInfoBeans.get(index));
            }
        }
        if (aoiHeadView != null) {
            aoiHeadView.setAoiParterInfo(aoiMapInfoCache.get(currentAoiId));
        }
        if (null != feedAdapter) {
            feedAdapter.setAoiPartnerInfo(aoiMapInfoCache.get(currentAoiId));
        }
        if (aoiPagerAdapter != null) {
            aoiPagerAdapter.notifyDataSetChanged();
        }
        singleAoiBriefView.setBrief(aoiMapInfoCache.get(currentAoiId));
    }

    /**
     * Forwards merge info to the map. The raw cast to List sits inside the try, so data of another
     * type is logged instead of thrown.
     */
    private void handleMergeInfo(Object object) {
        try {
            if (mapView != null) {
                mapView.setMergeInfo((List) object);
            }
        } catch (Exception exception) {
            LogUtils.e(logTag, "parse merge info error: " + exception);
        }
    }

    /**
     * Passes the aoi score to the head. Actions that do not cast to a string-carrying
     * GenericAction are ignored, and so are null scores.
     */
    private void handleHeatingPower(BaseAction action, Long heatingPower) {
        GenericAction<String> genericAction = GenericAction.classCasting(String.class, action);
        if (null == genericAction) {
            return;
        }
        if (null == heatingPower) {
            return;
        }
        if (null != aoiHeadView) {
            aoiHeadView.setAoiPartnerHeatingPower(heatingPower);
        }
    }

    /**
     * Reads the aoi and poi from the intent and sets the current, selected and initial aoi ids to
     * the same value. The title joins city, aoi and poi names, and the exit animation is on unless
     * the intent turns it off.
     */
    private void readAoiArguments() {
        Intent intent = getIntent();
        currentAoiId = intent.getStringExtra(EXTRA_AOI_ID);
        selectedAoiId = currentAoiId;
        initialAoiId = currentAoiId;
        aoiName = intent.getStringExtra(EXTRA_AOI_NAME);
        aoiCity = intent.getStringExtra(EXTRA_AOI_CITY);
        poiId = intent.getStringExtra(EXTRA_POI_ID);
        poiName = intent.getStringExtra(EXTRA_POI_NAME);
        LogUtils.i(logTag, "aoi id: " + currentAoiId + ", aoi name: " + aoiName + ", aoi city: " + aoiCity + ", poi id: " + poiId + "," + "poi name: " + poiName);
        this.titleText = StringUtils.combineCityAoiPoiName(aoiCity, aoiName, poiName);
        overridePendingTransition = intent.getBooleanExtra(EXTRA_OVERRIDE_PENDING_TRANSITION, true);
    }

    /**
     * Looks up the aoi by id. When a bean comes back, it refreshes the names, the head and the
     * grid's aoi info, and sets isInChina from the bean's country. Only onCreate passes true to
     * recentre the map; switchAoi passes false so the map keeps its position.
     */
    private void loadAoiDetail(final boolean needAdjustCenter) {
        LocationHelper.reGeocodeSearchAoiById(currentAoiId, (errorCode, vo) -> {
            if (null == vo || null == vo.getBean()) {
                return;
            }
            aoiBean = vo.getBean();
            aoiName = aoiBean.getAoiName();
            aoiCity = aoiBean.getCity();
            if (null != this.feedAdapter) {
                this.feedAdapter.updatePoiInfo(currentAoiId, aoiName, aoiCity);
            }
            if (null != mapView && needAdjustCenter) {
                mapView.setInitLocation(aoiBean);
            }
            aoiHeadView.setAoiBean(aoiBean);
            if (null != aoiBean) {
                feedAdapter.setAoiInfo(currentAoiId, aoiBean.getAoiName(), aoiBean.getCity());
                isInChina = AMapManager.isInChina(aoiBean.getCountry());
            }
        });
    }

    /**
     * Loads another aoi's feed. It runs when aoiId is non-empty and differs from currentAoiId, or
     * whenever a poi is shown, even for the same aoi. Poi and names are cleared until
     * loadAoiDetail refills them. The presenter is then repointed with a null poi, and the grid is
     * emptied into a loading state before refreshAoiData.
     */
    private void switchAoi(String aoiId) {
        if (!TextUtils.isEmpty(aoiId) && !aoiId.equals(this.currentAoiId) || !TextUtils.isEmpty(this.poiId)) {

            currentAoiId = aoiId;
            poiId = null;
            poiName = null;
            aoiName = null;
            aoiCity = null;
            loadAoiDetail(false);
            if (null != aoiHeadView) {
                aoiHeadView.setAoiParterInfo(aoiMapInfoCache.get(currentAoiId));
            }
            if (null != feedAdapter) {
                feedAdapter.setAoiPartnerInfo(aoiMapInfoCache.get(currentAoiId));
            }
            feedPresenter.setAoiPoiId(currentAoiId, null);
            if (null != feedAdapter) {
                feedAdapter.refreshList(null);
                feedAdapter.setLoading(true);
            }
            refreshAoiData();
        }
    }

    /**
     * Sizes the title bar to the status bar height plus the top bar height, with the status bar
     * height as top padding so the icons sit below it. The background view gets the same height.
     */
    private void updateTopBarHeight() {
        int statusbarHeight = this.statusBarHeight;
        ViewGroup.MarginLayoutParams titleBarLayoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        titleBarLayoutParams.height = statusbarHeight + topBarHeight;
        titleBar.setLayoutParams(titleBarLayoutParams);
        titleBar.setPadding(0, statusbarHeight, 0, 0);

        ViewGroup.MarginLayoutParams titleBackgroundLayoutParams = (ViewGroup.MarginLayoutParams) titleBackground.getLayoutParams();
        titleBackgroundLayoutParams.height = titleBarLayoutParams.height;
        titleBackground.setLayoutParams(titleBackgroundLayoutParams);
    }

    /**
     * Chooses navigation coordinates. Cached map info for selectedAoiId comes first, reading
     * loc[1] as latitude and loc[0] as longitude, with the name found in aoiMapList or left empty.
     * Otherwise the loaded aoiBean is used, and with neither nothing happens. A dialog then offers
     * each of the three checked map apps that is installed.
     */
    private void navigateToAoi() {
        final double latitude;
        final double longitude;
        final String aoiName;

        AoiMapInfoBean aoiMapInfoBean = aoiMapInfoCache.get(selectedAoiId);
        if (aoiMapInfoBean != null && aoiMapInfoBean.getLoc() != null) {
            latitude = aoiMapInfoBean.getLoc()[1];
            longitude = aoiMapInfoBean.getLoc()[0];
            String selectedAoiName = "";
            for (AoiMapBean aoiMapBean : this.aoiMapList) {
                if (aoiMapBean.getAoiId().equals(selectedAoiId)) {
                    selectedAoiName = aoiMapBean.getAoiName();
                    break;
                }
            }
            aoiName = selectedAoiName;
        } else if (aoiBean == null) {
            return;
        } else {
            latitude = aoiBean.getLatitude();
            longitude = aoiBean.getLongitude();
            aoiName = aoiBean.getAoiName();
        }

        // Set when any of the checked apps is installed, so the dialog opens only when it has at
        // least one option; otherwise a toast is shown.
        boolean mapIsInstalled = false;
        MultiOptionsDialog.Builder dialog = new MultiOptionsDialog.Builder(this);
        dialog.setTitle(com.alibaba.android.luffy.R.string.navigate_request_title).setCancelView(com.alibaba.android.luffy.R.string.cancel);
        //高德地图
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.autonavi.minimap")) {
            mapIsInstalled = true;
            String gaodeTitle = getString(com.alibaba.android.luffy.R.string.gaode_map);
            View.OnClickListener gaodeOnClickLisener = new GaodeNavigateListener(this, latitude, longitude, aoiName);
            dialog.addOption(new MultiOptionsDialog.Option(gaodeTitle, gaodeOnClickLisener));
        }
        //百度地图
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.baidu.BaiduMap")) {
            mapIsInstalled = true;
            String baiduTitle = getString(com.alibaba.android.luffy.R.string.baidu_map);
            View.OnClickListener baiduOnClickLisener = view -> {
                if (!MapNavigationUtil.navigateWithBaiduMap(this, latitude, longitude, aoiName)) {
                    ToastUtils.show(this, com.alibaba.android.luffy.R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            };
            dialog.addOption(new MultiOptionsDialog.Option(baiduTitle, baiduOnClickLisener));
        }

        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.google.android.apps.maps")) {
            mapIsInstalled = true;
            String googleTitle = getString(com.alibaba.android.luffy.R.string.google_map);
            View.OnClickListener googleOnClickLisener = view -> {
                if (!MapNavigationUtil.navigateWithGoogle(this, latitude, longitude)) {
                    ToastUtils.show(this, com.alibaba.android.luffy.R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            };
            dialog.addOption(new MultiOptionsDialog.Option(googleTitle, googleOnClickLisener));
        }

        if (mapIsInstalled) {
            dialog.build().show();
        } else {
            ToastUtils.show(this, R.string.no_map_app_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Detaches the head when there are no posts and makes the title buttons INVISIBLE, which keeps
     * their space. The whole grid is then redrawn.
     */
    private void refreshHeaderVisibility() {
        int hidden = !feedPosts.isEmpty() ? View.VISIBLE : View.INVISIBLE;
        if (feedPosts.size() == 0) {
            feedAdapter.setHeadViewHolder(null);
        } else {
            feedAdapter.setHeadViewHolder(aoiHeadView);
        }
        for (int index = 0; index < shareButtons.size(); index++) {
            shareButtons.get(index).setVisibility(hidden);
        }
        feedAdapter.notifyDataSetChanged();
    }

    private void tintTitleIcons(int color) {
        List<ImageView> titleIcons = getTitleIcons();
        if (titleIcons == null) {
            return;
        }

        for (int index = 0; index < titleIcons.size(); index++) {
            titleIcons.get(index).setColorFilter(color);
        }
    }

    /**
     * Handles four map actions from the stores and reports them consumed. A null action is also
     * consumed, and any other action returns false so the base class can handle it.
     */
    @Override
    protected boolean interceptAction(BaseAction action, Object data, Store fromStore) {
        if (action == null) {
            return true;
        }
        switch (action.getAction()) {
            case "action_map_merge_info":
                handleMergeInfo(data);
                return true;
            case "action_map_hot_aoi_map_infos":
                handleAoiMapInfo(action, (AoiMapInfoVO) data);
                return true;
            case "action_map_hot_aoi_list":
                // The hot aoi list is consumed without further work.
                return true;
            case "action_map_user_aoi_score":
                //aoi热力值
                handleHeatingPower(action, (Long) data);
                return true;
        }
        return false;
    }

    protected void scrollToPostId(long targetPostId) {
        int position = feedAdapter.indexInAdapter(targetPostId);
        feedRecyclerView.scrollToPosition(position);
    }

    /**
     * Creates the store list once, holding a single MapActionHandler, and returns that same list
     * on later calls.
     */
    @Override
    protected List<Store> provideStores() {
        if (dataHandlers == null) {
            dataHandlers = new ArrayList<>();
            dataHandlers.add(new MapActionHandler());
        }
        return dataHandlers;
    }

    protected void setFromPage() {
        if (feedAdapter != null) {
            feedAdapter.setFrom("AoiExploreActivity");
        }
    }

    @Override
    protected PostActionListener getFeedCallback() {
        return feedAdapter;
    }

    /**
     * Opaque title with dark icons and the down-arrow back icon, used when the list reaches the
     * top of the screen.
     */
    protected void showDarkTitle() {
        titleBackground.setAlpha(1);
        titleView.setAlpha(1);
        titleView.setTranslationY(0);
        backIcon.setColorFilter(0xFF2E3033);
        backIcon.setImageResource(com.alibaba.android.luffy.R.drawable.icon_back_down);
        tintTitleIcons(0xFF2E3033);
        setDarkStatusBarIcon(true);
    }

    /**
     * Adds navigate, sort and share icons, each 24dp, to the title bar and records them in
     * shareButtons in that order; subclasses that override this must call through. Navigation runs
     * only when isInChina is true; otherwise a toast is shown.
     */
    @CallSuper
    protected void addShareButtons(ViewGroup titleBar) {
        final int size = SystemUtils.dp2px(this, 24.0F);
        ImageView aoiNavigate = new ImageView(this);
        LinearLayout.LayoutParams naviLp = new LinearLayout.LayoutParams(size, size);
        naviLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        naviLp.rightMargin = SystemUtils.dp2px(this, 12.0F);
        aoiNavigate.setLayoutParams(naviLp);
        aoiNavigate.setImageResource(com.alibaba.android.luffy.R.drawable.icon_navigate);
        aoiNavigate.setOnClickListener((v) -> {
            if (isInChina) {
                navigateToAoi();
            } else {
                ToastUtils.show(this, R.string.navigate_unsupport_tips, Toast.LENGTH_SHORT);
            }
        });
        titleBar.addView(aoiNavigate);


        ImageView rankImage = new ImageView(this);
        final int offsetWidth = SystemUtils.dp2px(this, 12.0F);
        LinearLayout.LayoutParams rankLp = new LinearLayout.LayoutParams(size, size);
        rankLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        rankLp.rightMargin = offsetWidth;
        rankImage.setLayoutParams(rankLp);
        rankImage.setImageResource(R.drawable.ico_feed_sort);
        rankImage.setOnClickListener(sortClickListener);
        final int rightMargin = SystemUtils.dp2px(this, 18.0F);

        ImageView shareImage = new ImageView(this);
        LinearLayout.LayoutParams shareLp = new LinearLayout.LayoutParams(size, size);
        shareLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        shareLp.rightMargin = rightMargin;
        shareImage.setLayoutParams(shareLp);
        shareImage.setImageResource(com.alibaba.android.luffy.R.drawable.icon_share);
        shareImage.setOnClickListener(shareClickListener);

        shareButtons.add(aoiNavigate);
        shareButtons.add(rankImage);
        shareButtons.add(shareImage);

        titleBar.addView(rankImage);
        titleBar.addView(shareImage);
    }

    /**
     * Transparent title with white icons, used while the map shows behind the title bar.
     */
    protected void showLightTitle() {
        titleBackground.setAlpha(0);
        titleView.setAlpha(0);
        backIcon.setImageResource(com.alibaba.android.luffy.R.drawable.ico_back_title);
        backIcon.setColorFilter(Color.WHITE);
        tintTitleIcons(Color.WHITE);
        setDarkStatusBarIcon(false);
    }

    protected void releasePresenter() {
        // This runs from onDestroy. When the intent asked for a feed refresh, a RefreshFeedEvent
        // event is posted on the way out.
        aoiHeadView.onDestroy();
        if (shouldRefreshFeed) {
            EventBus.getDefault().post(new RefreshFeedEvent());
        }
    }

    protected List<ImageView> getTitleIcons() {
        return shareButtons;
    }

    protected PhotoWallAdapter getHeadViewHolder() {
        return aoiHeadView;
    }

    /**
     * Must run after readAoiArguments because the presenter is built with the aoi and poi ids held
     * at that moment. The user aoi score request is also sent here.
     */
    protected void initPresenter() {
        feedPresenter = new AoiPoiFeedPresenter(currentAoiId, poiId);
        feedPresenter.setAoiFeedView(feedCallback);
        MapRequest.requestUserAoiScore(currentAoiId);
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish, and only when the intent left
        // overridePendingTransition on.
        super.finish();
        if (overridePendingTransition) {
            overridePendingTransition(com.alibaba.android.luffy.R.anim.anim_no, com.alibaba.android.luffy.R.anim.top_to_bottom_out);
        }
    }

    @Override
    public View getPostViewFor(int position, long postId) {
        // Gives the post detail view the preview view of the post's grid cell, or the base result
        // when the grid is not set up.
        if (null == feedAdapter || null == layoutManager) {
            return super.getPostViewFor(position, postId);
        }
        int postIndex = feedAdapter.getAdapterPosition(postId);
        return AoiFeedAdapter.getPreview(feedRecyclerView.findViewHolderForAdapterPosition(postIndex));
    }

    @Override
    public boolean isLoadMoreFinished() {
        return feedAdapter != null && feedAdapter.isLoadMoreFinished();
    }

    public void navigateWithGaode(double lat, double lng, String name, View view) {
        if (!MapNavigationUtil.navigateWithGaoDe(this, lat, lng, name)) {
            ToastUtils.show(this, com.alibaba.android.luffy.R.string.map_not_installed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void notifyFeedsChanged() {
        notifyPostDetailChanged();
    }

    protected void loadMorePosts() {
        // Requests the next page; when the adapter holds just one item, the feed is refreshed from
        // scratch instead.
        if (feedAdapter.getItemCount() == 1) {
            refreshAoiData();
            return;
        }

        List<FeedPostBean> list = feedAdapter.getList();
        long timestamp = 0;

        // The paging cursor is the last post's rank for REQUEST_TYPE_RANK and its creation time
        // otherwise, or 0 when the list or the post is missing.
        if (requestType == REQUEST_TYPE_RANK) {
            if (list != null && list.size() != 0) {
                PostModel post = list.get(list.size() - 1).getPost();
                if (post != null) {
                    timestamp = post.getRank();
                }
            }
        } else {
            if (list != null && list.size() != 0) {
                PostModel post = list.get(list.size() - 1).getPost();
                if (post != null) {
                    timestamp = post.getGmtCreate();
                }
            }
        }
        if (feedAdapter != null) {
            feedAdapter.setLoadingMore(true);
        }

        feedPresenter.loadMoreFeed(timestamp);
    }

    @Override
    public void onAoiSelect(AoiMapBean aoiMapBean, boolean scrollToTop, boolean showActionButton) {
        if (aoiMapBean == null) {
            return;
        }

        if ((TextUtils.isEmpty(poiName) || scrollToTop)) {
            switchAoi(aoiMapBean.getAoiId());
        }
        aoiMapList.clear();
        aoiMapList.add(aoiMapBean);
        refreshPanelVisibility(true, true);
        selectedAoiId = aoiMapBean.getAoiId();
        if (aoiPagerAdapter != null) {
            aoiPagerAdapter.notifyDataSetChanged();
        }
        singleAoiBriefView.setName(StringUtils.combineCityAndAoiName(aoiMapBean.getCity(), aoiMapBean.getAoiName()));
        String content = RBApplication.getInstance().getResources().getString(R.string.feed_head_aoi_info,
                aoiMapBean.getSenderCnt(),
                aoiMapBean.getPostCnt());
        singleAoiBriefView.setAoiInfo(content);
        // showActionButton selects the middle stop; otherwise the panel goes down to the root
        // height.
        if (scrollToTop) {
            animateTranslation(getPanelTranslation(), showActionButton ? FOLD_THRESHOLD_PX : getExpandedOffset());
        }
        MapRequest.requestAoiMapInfo(aoiMapBean.getAoiId());
    }

    @Override
    public void onBackPressed() {
        if (!isPostDetailShowing()) {
            float translation = getPanelTranslation();

            if (translation <= 0f) {
                foldFeedPanel(translation);
                return;
            }
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(UidBlackState event) {
        if (feedPresenter == null) {
            return;
        }
        refreshAoiData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alibaba.android.luffy.R.id.aaf_locate:
                mapView.resetMapToCurrentLocation();
                break;
            case com.alibaba.android.luffy.R.id.aaf_searrch:
                RBActivityLauncherUtils.enterWorldExploreSearchActivity(this);
                break;
            case com.alibaba.android.luffy.R.id.aaf_title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onClockinPlayClicked(View view, FeedPostBean feedPostBean) {
        playCompilations(view, feedPostBean);
    }

    @Override
    public void onCommentClicked(long postId, int feedScoreCount, String senderName, String senderAvatar) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, feedScoreCount, senderName, senderAvatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHeight = DisplayUtils.getStatusBarHeight();
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        setDarkStatusBarIcon(false);
        savedState = savedInstanceState;

        setContentView(com.alibaba.android.luffy.R.layout.activity_aoi_explore);
        readAoiArguments();
        initPresenter();
        aoiHeadView = new AoiHeadAdapter();
        aoiHeadView.setGeographyInfo(currentAoiId, aoiName, aoiCity, poiName, titleText, "");
        // The name layout height minus 10dp feeds getCollapsedOffset, so the list height is
        // recomputed whenever that height changes.
        aoiHeadView.setNameLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int height = bottom - top - DisplayUtils.dp2px(10.0F);
            if (height != nameViewHeight) {
                nameViewHeight = height;
                updateListHeight();
            }
        });
        aoiHeadView.setDraggerClickListener(v -> toggleFeedPanel());

        readIntentExtras();
        loadingDialog = new LoadingDialog.Builder(this).Build();
        if (targetPostId > 0) {
            loadingDialog.show();
        }

        initViews(savedInstanceState);
        refreshAoiData();

        loadAoiDetail(true);

        MapRequest.requestAoiMapInfo(currentAoiId);
        EventBusUtils.register(this);
        getWindow().getDecorView().setBackground(null);
        // Runs last because the title bar exists only after initViews and uses the heights read at
        // the start of onCreate.
        updateTopBarHeight();
    }

    @Override
    protected void onDestroy() {
        releasePresenter();
        EventBusUtils.unregister(this);
        feedAdapter.destroy();
        stopRotateDetect();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onFeedContentClicked(View v, List<FeedPostBean> list, int type, int position) {
        if (list == null || list.isEmpty()) {
            return;
        }

        showPostDetailView(v, list, type, position, null, true);
    }

    @Override
    public void onFeedRefreshed(int messageId) {
        notifyPostDetailChanged();
    }

    @Override
    public void onLaunchedFromBackground() {
        super.onLaunchedFromBackground();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPoiEvent(PostLocationEvent event) {
        updatePostMarkPoiView(event.isMarked());
    }

    @Override
    public void onMarkerSelect(List<AoiMapBean> aoiMapBeans, boolean scrollToTop, boolean showActionButton) {
        aoiMapList.clear();
        if (aoiMapBeans != null) {
            aoiMapList.addAll(aoiMapBeans);
        }
        if (aoiMapList.isEmpty()) {
            selectedAoiId = "";
            refreshPanelVisibility(false, true);
            return;
        }
        refreshPanelVisibility(true, true);
        if (scrollToTop) {
            animateTranslation(getPanelTranslation(), showActionButton ? FOLD_THRESHOLD_PX : getExpandedOffset());
        }
        if (aoiPagerAdapter != null) {
            aoiPagerAdapter.notifyDataSetChanged();
        }
        singleAoiBriefView.setName(
                StringUtils.combineCityAndAoiName(aoiMapList.get(0).getCity(), aoiMapList.get(0).getAoiName()));
        String content = RBApplication.getInstance().getResources().getString(R.string.feed_head_aoi_info,
                aoiMapList.get(0).getSenderCnt(),
                aoiMapList.get(0).getPostCnt());
        singleAoiBriefView.setAoiInfo(content);
        selectedAoiId = aoiMapList.get(0).getAoiId();
        viewPager.setCurrentItem(0);
        AoiMapBean bean = aoiMapList.get(0);

        List<String> requestIds = new ArrayList<>();
        for (AoiMapBean aoiBrief : aoiMapList) {
            if (aoiMapInfoCache.get(aoiBrief.getAoiId()) == null) {
                requestIds.add(aoiBrief.getAoiId());
            }
        }
        if (bean != null) {
            MapRequest.requestAoiMapInfo(requestIds);
        }

    }

    @Override
    public void onMoreFeedLoaded() {
        notifyPostDetailChanged();
    }

    @Override
    protected void onPause() {
        mapView.pause();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleted(PostIdEvent event) {
        notifyPostDetailChanged();
        hidePostDetailView();
    }

    @Override
    public void onPostDetailClosed() {
        super.onPostDetailClosed();
    }

    @Override
    public void onPostDetailLoadMore() {
        loadMorePosts();
    }

    @Override
    public void onPostDetailPageSelected(int position, int total, long postId) {
        if (null == feedAdapter || null == layoutManager) {
            return;
        }

        int postIndex = feedAdapter.getAdapterPosition(postId);
        layoutManager.scrollToPosition(postIndex);
        if (getPanelTranslation() >= FOLD_THRESHOLD_PX) {
            applyContentTranslation(-getCollapsedOffset());
            showDarkTitle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.resume();

        AnalyticsTracker.updatePageName(this, "Page_MapExplore");
    }

    @Override
    public void onScoreClicked(long postId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, 3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSheildListEvent(IgnoredUserState event) {
        if (feedPresenter == null) {
            return;
        }
        refreshAoiData();
    }

    @Override
    public void onSpaceClick() {
        float panelTranslation = getPanelTranslation();
        float expandedOffset = getExpandedOffset();
        if (panelTranslation < expandedOffset) {
            animatePanelTo(panelTranslation, expandedOffset, 300, () -> refreshPanelVisibility(false, true));
        } else {
            refreshPanelVisibility(false, true);
        }
    }

    /**
     * change title style and map visibility according to translation of main content
     */
    protected void updateTitleForOffset(float ty) {
        // With a 200 px title bar, ty above 200 gives the light title and ty 50 gives alpha 0.75.
        // A ty at or below 0 switches to the dark title once, tracked by isTitleDark. The map is
        // hidden only when ty equals the top stop exactly.
        float toolbarHeight = titleBar.getHeight();

        if (ty > toolbarHeight) {
            showLightTitle();
        } else if (ty > 0) {
            applyTitleAlpha((toolbarHeight - ty) / toolbarHeight);
            isTitleDark = true;
        } else {
            if (isTitleDark) {
                isTitleDark = false;
                showDarkTitle();
            }
        }

        float collapsedOffset = -getCollapsedOffset();
        if (Float.compare(ty, collapsedOffset) == 0) {
            mapView.setVisibility(View.GONE);
        } else {
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void postInitScreenRotate(RotateConfig config) {
        config.setRotateEnabled(true);
    }

    /**
     * 将feed面板滚动到顶部
     */
    public void smoothScrollLayerToTop() {
        animateTranslation(getPanelTranslation(), -getCollapsedOffset());
    }

    public void updateRequestType(int requestType) {
        // Reloads the feed in the new order. If the panel is below its top stop, the current pager
        // aoi is also loaded, which reloads a second time when switchAoi switches, and the panel
        // then moves to the top stop.
        this.requestType = requestType;
        refreshAoiData();

        if (getPanelTranslation() > -getCollapsedOffset()) {
            if (viewPager != null) {
                int pos = viewPager.getCurrentItem();
                if (pos < aoiMapList.size()) {
                    AoiMapBean select = aoiMapList.get(pos);
                    switchAoi(select.getAoiId());
                }
            }
            hideFeedPanel();
        }
    }

    protected void refreshAoiData() {
        // Reloads the feed and head through the presenter in the current order. Hot posts are
        // requested only when the current aoi differs from AMapManager's aoi id. The aoi score is
        // requested even when no presenter exists.
        if (feedPresenter != null) {
            feedPresenter.refreshData(requestType);
            feedPresenter.requestAoiPoiHead();
            if (!TextUtils.isEmpty(currentAoiId) && !currentAoiId.equals(AMapManager.getInstance().getAoiID())) {
                feedPresenter.queryAoiHotPost();
            }
            if (feedAdapter != null) {
                feedAdapter.setLoading(true);
            }
        }
        MapRequest.requestUserAoiScore(currentAoiId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostIdEvent event) {

    }

    /**
     * Pages the briefs in aoiMapList. Each page gets its own gesture detector, and all of them
     * feed the shared gestureListener.
     */
    private class AoiInfoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return aoiMapList.isEmpty() ? 0 : aoiMapList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so newly cached
            // map info and a replaced aoiMapList show up.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View rootAoiView = View.inflate(container.getContext(), com.alibaba.android.luffy.R.layout.aoi_info_layout, null);
            AoiMapBean info = aoiMapList.get(position);
            AoiBriefView aoiBriefView = (AoiBriefView) rootAoiView;
            aoiBriefView.setName(info.getAoiName());
            String content = RBApplication.getInstance().getResources().getString(R.string.feed_head_aoi_info,
                    info.getSenderCnt(),
                    info.getPostCnt());
            aoiBriefView.setAoiInfo(content);
            // The brief is null until map info for this aoi is cached; handleAoiMapInfo then
            // rebuilds the pages to fill it.
            aoiBriefView.setBrief(aoiMapInfoCache.get(info.getAoiId()));
            GestureDetector gestureDetector = new GestureDetector(AoiExploreActivity.this, gestureListener);
            rootAoiView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
            container.addView(rootAoiView);
            return rootAoiView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            // The touch listener is cleared before removal, so the removed page stops forwarding
            // touches to gestureListener.
            view.setOnTouchListener(null);
            container.removeView(view);
        }
    }
}
