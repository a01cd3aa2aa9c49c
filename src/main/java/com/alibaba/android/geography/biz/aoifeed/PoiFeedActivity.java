/*
 * Shows the feed page for one place: a map fills the screen behind a draggable sheet that holds a
 * header and a two-page pager of staggered post grids, with page 0 for newest posts and page 1 for
 * hot ones. PoiFeedPresenter fetches the data and reports back through feedListener, which fills
 * the two AoiFeedAdapter instances and the newFeedList and hotFeedList copies handed to the post
 * detail viewer. Nested scrolls from the refresh layout drag the sheet, which snaps to a top, peek
 * or bottom position. setLayerTranslation derives the map, shadow, locate button, marker and title
 * bar from the sheet offset. onCreate reads the intent extras before it builds the presenter and
 * views, replays cached feeds, then requests fresh data and geocodes the AOI; EventBus events
 * adjust header counts or reload the feeds.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.alibaba.com.aspectj.PermissionAspect;
import android.alibaba.com.aspectj.annotation.Tagged;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.aoifeed.feed.PoiFeedPresenter;
import com.alibaba.android.geography.biz.aoifeed.feed.PoiFeedView;
import com.alibaba.android.geography.biz.aoifeed.placeholder.CheckinPoiEvent;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.chat.ChattingPostBrief;
import com.alibaba.android.luffy.biz.chat.PoiShareMessageBean;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FeedMixContentViewPager;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostLocationEvent;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.commons.RBDataCatcher;
import com.alibaba.android.luffy.tools.ColorUtils;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.NestedScrollRefreshLayout;
import com.alibaba.android.luffy.widget.NoScrollViewPager;
import com.alibaba.android.luffy.widget.dialog.MarkPoiDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapNavigationUtil;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.SpotHeaderBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.view.StaggeredGridItemDecoration;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through this router path; the launching Intent carries the EXTRA_ keys below, which
 * readIntentExtras reads once.
 */
@Route(path = "/rainbow/map/poifeed")
public class PoiFeedActivity extends BaseFeedsActivity implements FeedListener, View.OnClickListener {

    /**
     * aoi id
     */
    public static final String EXTRA_AOI_ID = "aoiId";
    /**
     * aoi 名
     */
    public static final String EXTRA_AOI_NAME = "aoiName";
    /**
     * aoi 所在的城市
     */
    public static final String EXTRA_AOI_CITY = "aoiCity";
    /**
     * poi id
     */
    public static final String EXTRA_POI_ID = "poiId";
    /**
     * poi 名
     */
    public static final String EXTRA_POI_NAME = "poiName";
    /**
     * 是否覆盖页面关闭动画
     */
    public static final String EXTRA_OVERRIDE_PENDING_TRANSITION = "overridePendingTrasition";

    /**
     * Read into checkFollow, which defaults to true when the extra is absent.
     */
    public static final String EXTRA_CHECK_FOLLOW = "check_follow";

    public static final String EXTRA_REFRESH_TYPE = "refreshType";

    //默认的aoi区域面积，当获取不到时采用
    private static final double DEFAULT_AOI_AREA = 20000d;

    /**
     * Feed kinds shared with PoiFeedPresenter. The new tab loads with TYPE_NEW and the hot tab
     * with TYPE_HOT_PAGED (see refreshFeedData and loadMoreFeed). feedListener routes TYPE_NEW to
     * the new tab and every other value to the hot tab.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_HOT_PAGED = 2;

    /**
     * Join point for handleCameraClick, plus the Tagged annotation read from that method by
     * reflection. Both are static, and the annotation is kept after its first non-null lookup.
     */
    private static JoinPoint.StaticPart cameraClickJoinPoint;
    private static Annotation cachedPermissionAnnotation;

    static {
        // Builds cameraClickJoinPoint when the class loads, so it exists before any
        // handleCameraClick call.
        initAspectJPoints();
    }

    /**
     * Created in initPresenter from aoiId and poiId, so readIntentExtras must run first. It is
     * null until then, and the checks in refreshFeedData and the event handlers allow for that.
     */
    private PoiFeedPresenter feedPresenter;

    /**
     * Pixel size the POI marker bitmap is scaled to; markerHeight also sets how far mapOffset
     * shifts the map upward.
     */
    private static final int markerWidth = DisplayUtils.dp2px(40);
    private static final int markerHeight = DisplayUtils.dp2px(40);

    /**
     * Holds two pages: item 0 is the new feed and item 1 the hot feed. Every getCurrent* helper
     * picks its object by this pager's current item.
     */
    protected NoScrollViewPager postPager;
    private TextView newTab, hotTab;

    /**
     * Used as the log tag and also passed to the current adapter as its source in setFeedSource.
     */
    private String logTag = "PoiFeedActivity";
    private List<ImageView> shareIcons = new ArrayList<>();
    /**
     * Full copies of what each tab has loaded, kept alongside the adapters. refreshFeed replaces a
     * copy and addFeed appends to it. The copy for the visible tab goes to
     * notifyPostDetailChanged, so the detail viewer pages through the same posts.
     */
    private List<FeedPostBean> newFeedList = new ArrayList<>();
    private List<FeedPostBean> hotFeedList = new ArrayList<>();

    /**
     * Shared by both grids. It reacts only to the grid on the visible page and asks for the next
     * page once scrolling stops with the last item on screen.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerView != getCurrentRecycler()) {
                //非当前页的列表，忽略
                return;
            }
            // Zero is RecyclerView's idle state, so loading waits until a fling or drag has
            // settled.
            if (newState == 0) {
                //列表处于静止状态
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // Two slots because both grids use two spans; the larger of the two last positions
                // is the lowest item shown.
                int[] lastVisibleItems = new int[2];
                layoutManager.findLastVisibleItemPositions(lastVisibleItems);
                int lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
                // For example, with 20 items a last visible position of 19 triggers
                // loadMoreFeed(19), while 18 does nothing. Nothing is requested once the adapter
                // reports that loading more has finished.
                if (!getCurrentFeedAdapter().isLoadMoreFinished() && lastVisibleItem == getCurrentFeedAdapter().getItemCount() - 1) {
                    loadMoreFeed(lastVisibleItem);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Callback target for PoiFeedPresenter; this page takes no action for the callbacks with empty
     * bodies.
     */
    private PoiFeedView feedListener = new PoiFeedView() {
        @Override
        public void addFeed(int type, List<FeedPostBean> newList) {
            // Appends a page of results. The loading-more flag is cleared first. An empty or null
            // page marks the matching tab, and the post detail viewer, as having no more pages.
            if (type == TYPE_NEW) {
                newFeedAdapter.setLoadingMore(false);
                if (newList == null || newList.size() == 0) {
                    newFeedAdapter.setLoadMoreFinished(true);
                    setPostDetailLoadMoreFinished(true);
                }
                newFeedAdapter.increment(newList);
                if (newList != null) {
                    newFeedList.addAll(newList);
                }
                // Only the tab on screen pushes its list to the detail viewer, because that viewer
                // pages through the visible tab's posts.
                if (postPager.getCurrentItem() == 0) {
                    notifyPostDetailChanged(newFeedList);
                }
            } else {
                hotFeedAdapter.setLoadingMore(false);
                if (newList == null || newList.size() == 0) {
                    hotFeedAdapter.setLoadMoreFinished(true);
                    setPostDetailLoadMoreFinished(true);
                }
                hotFeedAdapter.increment(newList);
                if (newList != null) {
                    hotFeedList.addAll(newList);
                }
                if (postPager.getCurrentItem() == 1) {
                    notifyPostDetailChanged(hotFeedList);
                }
            }
        }

        // Shows a successful check-in locally by adding one to the check-in count and marking the
        // spot as checked in, without fetching the header again.
        @Override
        public void checkinPoi(boolean success) {
            if (success) {
                if (PoiFeedActivity.this.headView != null) {
                    spotHeader.setCheckinUserCount(spotHeader.getCheckinUserCount() + 1);
                    spotHeader.setCheckedin(true);
                    headView.setHeaderData(spotHeader);
                }
            }
        }

        @Override
        public void onSpotHeaderCompleted(SpotHeaderBean bean, boolean ok) {
            // Stores and redraws the header, then recentres the map and replaces the POI marker,
            // because the header can carry an exact location. The owner uid goes to whichever
            // adapters already exist; adapters created later pick it up in setupFeedRecycler.
            spotHeader = bean;
            headView.setHeaderData(spotHeader);
            fitMapToPoi(true);
            refreshPoiMarker();
            if (spotHeader != null && spotHeader.getOwner() != null) {
                if (hotFeedAdapter != null) {
                    hotFeedAdapter.setOwner(spotHeader.getOwner().getUid());
                }
                if (newFeedAdapter != null) {
                    newFeedAdapter.setOwner(spotHeader.getOwner().getUid());
                }
            }
        }

        @Override
        public void onPoiFirstPost(PostModel bean) {

        }

        @Override
        public void onPoiHotPost(List<PostModel> list) {

        }

        @Override
        public void dissmissLoad() {

        }

        @Override
        public void showLoading() {

        }

        // Replaces a tab's first page. removeTop is true for network results and false for the
        // replay in loadCachedFeeds, so only fresh data clears the adapter's loading state and
        // only fresh data is written to the cache.
        @Override
        public void refreshFeed(int type, List<FeedPostBean> feedList, boolean removeTop) {
            if (type == TYPE_NEW) {
                if (feedList == null || feedList.isEmpty()) {
                    // An empty new feed locks pager swiping and hides the tab indicator, so only
                    // the new tab's empty view shows. The hot feed's result does not affect this
                    // lock.
                    feedEmpty = true;
                    postPager.setNoScroll(true);
                    indicatorItem.setVisibility(View.INVISIBLE);
                    indicatorDivider.setVisibility(View.INVISIBLE);
                } else {
                    feedEmpty = false;
                    postPager.setNoScroll(false);
                    indicatorItem.setVisibility(View.VISIBLE);
                    indicatorDivider.setVisibility(View.VISIBLE);
                }
                // The list copy is updated before the adapter null check, so data that arrives
                // before the pager has created its pages is still kept.
                newFeedList.clear();
                if (feedList != null) {
                    newFeedList.addAll(feedList);
                }
                if (newFeedAdapter == null) {
                    return;
                }
                if (removeTop) {
                    newFeedAdapter.setLoading(false);
                }
                newFeedAdapter.setLoadMoreFinished(false);
                // The adapter is reloaded only while it holds three items or fewer. Once it holds
                // more, a refresh still resets the load-more state and the list copy, but the rows
                // on screen are left as they are.
                if (newFeedAdapter.getItemCount() <= 3) {
                    newFeedAdapter.refreshList(feedList);
                    if (removeTop) {
                        // Cached under poi_feed_list_ plus aoiId and poiName, the same key
                        // loadCachedFeeds reads at startup.
                        RBDataCatcher.saveOrUpdate("poi_feed_list_" + aoiId + "_" + poiName, JSON.toJSONString(feedList));
                    }
                }
            } else {
                // The hot tab follows the new tab's steps, but in this branch it is not cached and
                // does not touch the empty-state lock.
                hotFeedList.clear();
                if (feedList != null) {
                    hotFeedList.addAll(feedList);
                }
                if (hotFeedAdapter == null) {
                    return;
                }
                if (removeTop) {
                    hotFeedAdapter.setLoading(false);
                }
                hotFeedAdapter.setLoadMoreFinished(false);
                if (hotFeedAdapter.getItemCount() <= 3) {
                    hotFeedAdapter.refreshList(feedList);
                }
            }
        }

        @Override
        public void refreshPoiPostCount(int type, int count, boolean isKing) {

        }

        @Override
        public void refreshPoiPic(String url, boolean isCache) {
            // Keeps the picture URL for the share message. The cache write is skipped when the
            // stored value already equals the URL, and loadCachedFeeds replays with isCache false
            // so a cached value is not written back.
            poiPicUrl = url;
            if (isCache) {
                String localCache = RBDataCatcher.getValue("poi_feed_pic_" + aoiId + "_" + poiName);
                if (TextUtils.isEmpty(localCache) || !localCache.equals(url)) {
                    RBDataCatcher.saveOrUpdate("poi_feed_pic_" + aoiId + "_" + poiName, url);
                }
            }
        }

        @Override
        public void refreshPoiTitle(String title, String address, boolean isKing) {
            // An empty title leaves the text built from the intent extras in place.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    };

    private FrameLayout rootLayout;
    protected PoiFeedHeadView headView;
    protected View titleBackground;
    private View checkinLayout;

    private TextView checkinTipsView;
    //标题栏高度
    private int topBarHeight;
    /**
     * Set from EXTRA_OVERRIDE_PENDING_TRANSITION, default true; while it is true, finish plays the
     * top-to-bottom exit animation.
     */
    private boolean overridePendingTransition;
    private boolean checkFollow;

    protected String poiId;
    protected String poiName;

    protected String aoiId;
    protected String aoiName;
    protected String aoiCity;
    protected String titleText;
    protected Bundle savedState;
    /**
     * True while the new feed is empty; restoreTitleBar then leaves the indicator background
     * unchanged.
     */
    private boolean feedEmpty;
    private View indicatorItem;
    private View indicatorDivider;
    private NestedScrollRefreshLayout refreshLayout;
    private AMap aMap;
    private UiSettings uiSettings;
    private TextureMapView mapView;
    private View locateButton;
    private View mapContainer;
    /**
     * Height of the content area in pixels. It starts as the display height and is replaced by the
     * refresh layout's measured height whenever that changes, which resizes the pager and the
     * sheet.
     */
    private float screenHeight = DisplayUtils.getScreenHeightPx();
    private AoiBean aoiBean;
    /**
     * Assumed true until the AOI geocode reports another country. When false, the sheet cannot go
     * below peekOffset, a static map replaces the live one and the navigate button shows a tip
     * instead.
     */
    private boolean inChina = true;
    private View staticMapView;
    /**
     * Measured height of the header. It starts at 27dp and is updated by the header's layout
     * listener, which also reruns updateLayoutHeights.
     */
    private int headerHeight = DisplayUtils.dp2px(27);
    private int titleBarHeight = DisplayUtils.dp2px(44);
    /**
     * Top inset in pixels, added to the title bar only while the status bar is immersive.
     */
    private int safeAreaTop;
    private boolean immersiveStatusBar;
    private ViewGroup titleContainer;
    //标题栏阴影
    private View titleShadowView;
    private ImageView navigateButton;
    private ImageView backButton;
    protected TextView titleView;
    private Marker poiMarker;
    /**
     * Visible height of the sheet when collapsed; the sheet's bottom position is the root height
     * minus this value.
     */
    private static final int sheetCollapsedHeight = DisplayUtils.dp2px(98);
    private View shadowBottomView;

    private ValueAnimator layerAnimator;
    private static final int dividerHeight = DisplayUtils.dp2px(2);
    /**
     * Map translation for a sheet offset of zero: half a screen plus one marker height upward.
     * setLayerTranslation adds the sheet offset so the map moves down with the sheet, capped at
     * zero. With a 2000 px screen and 120 px markers this is -1120.
     */
    private int mapOffset = -(DisplayUtils.getScreenHeightPx() / 2 + markerHeight);
    /**
     * Shadow translation for a sheet offset of zero, nearly a full screen up, with a larger margin
     * below Android M. setLayerTranslation adds the sheet offset to it.
     */
    private int shadowOffset = DisplayUtils.dp2px(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 50 : 20)
            - DisplayUtils.getScreenHeightPx();
    /**
     * Distance in pixels over which the locate button and the current location marker fade as the
     * sheet rises above its bottom position.
     */
    private int titleFadeDistance = DisplayUtils.dp2px(150);
    /**
     * Set while the title bar is partly faded, so the next return to offset zero knows a fade was
     * under way.
     */
    private boolean titleFaded = false;

    private String poiPicUrl;
    private SpotHeaderBean spotHeader;
    private Marker currentLocationMarker;
    private View layerView;
    /**
     * Resting offset of the sheet when the page opens, 114dp. Snapping, the overseas cap and post
     * detail syncing all compare against it.
     */
    private int peekOffset;
    private ViewGroup indicatorGroup;
    private View newIndicator, hotIndicator;
    AoiFeedAdapter hotFeedAdapter;
    AoiFeedAdapter newFeedAdapter;
    /**
     * True while layerAnimator runs. animateLayerTo ignores new targets while it is set, and a
     * manual drag cancels the running animation, which clears it.
     */
    private boolean layerAnimating;
    StaggeredGridLayoutManager hotLayoutManager;
    StaggeredGridLayoutManager newLayoutManager;
    RecyclerView hotRecycler;
    RecyclerView newRecycler;

    /**
     * Builds a share message for this place and opens the send editor with it; header counts are
     * added only once the header has loaded.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PoiShareMessageBean shareBean = new PoiShareMessageBean();
            shareBean.setAoiId(aoiId);
            shareBean.setAoiName(aoiName);
            shareBean.setAoiCity(aoiCity);
            if (spotHeader != null) {
                shareBean.setPoiPostCount((int) spotHeader.getPostCount());
                shareBean.setSenderCount(spotHeader.getSenderCount());
            }
            shareBean.setPoiId(poiId);
            shareBean.setPoiName(poiName);
            shareBean.setPoiPic(poiPicUrl);
            // Previews come from the tab on screen.
            List<FeedPostBean> sharePostList = getCurrentFeedAdapter() == null ? null : getCurrentFeedAdapter().getList();
            if (sharePostList != null && ! sharePostList.isEmpty()) {
                List<ChattingPostBrief> postList = new ArrayList<>();
                // Walks the posts in order and keeps the first three that have a preview URL.
                // Posts without one are skipped, so for posts [a, no-url, b, c, d] the list holds
                // a, b and c.
                for (int i = 0; i < sharePostList.size() && postList.size() < 3; i++) {
                    FeedPostBean feedPostBean = sharePostList.get(i);
                    ChattingPostBrief chattingPostBrief = new ChattingPostBrief();
                    chattingPostBrief.setOtherContentType(feedPostBean.getType());
                    String url = PostContentDetail.getPreviewUrl(feedPostBean.getPost().getPostDetail());
                    if (! TextUtils.isEmpty(url)) {
                        chattingPostBrief.setCoverURL(url);
                        postList.add(chattingPostBrief);
                    }
                }
                shareBean.setPostList(JSON.toJSONString(postList));
            }

            PublishRequest.PublishRequestBuilder requestBuilder = new PublishRequest.PublishRequestBuilder();
            requestBuilder.setSendType(1)
                          .setResourceType(3)
                          .setForwardPoiBean(shareBean);
            RBActivityLauncherUtils.enterSendEditActivity(PoiFeedActivity.this, 256, requestBuilder.build());
        }
    };

    /**
     * Sheet offset when collapsed: the root height minus the collapsed height. A larger
     * translation puts the sheet lower.
     */
    private float getSheetBottomY() {
        return rootLayout.getHeight() - sheetCollapsedHeight;
    }

    /**
     * Sheet offset when fully raised. The header is pulled up by its own height so it slides under
     * the title background, and the title background's height is added back.
     */
    private float getSheetTopY() {
        return - headerHeight + titleBackground.getHeight();
    }

    private float getLayerTranslationY() {
        return layerView.getTranslationY();
    }

    /**
     * Picks the resting offset for a released sheet: below half the peek offset goes to the top,
     * below the midpoint between peek and bottom goes to peek, and anything else goes to the
     * bottom. If one dp is 3 px, peek is 342; a 2000 px root puts the bottom at 1706 and the
     * midpoint at 1024, so 100 snaps to the top, 500 to 342 and 1200 to 1706.
     */
    private float snapLayerTranslation(float currentY) {
        float minY = getSheetBottomY();
        float middle = (peekOffset + minY) / 2F;
        if (currentY < peekOffset / 2F) {
            return getSheetTopY();
        }
        if (currentY < middle) {
            return peekOffset;
        }
        return minY;
    }

    /**
     * Describes handleCameraClick to the AspectJ runtime as a method-execution join point, giving
     * this source file and the method's signature.
     */
    private static void initAspectJPoints() {
        Factory factory = new Factory("PoiFeedActivity.java", PoiFeedActivity.class);
        cameraClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("2", "handleCameraClick", "com.alibaba.android.geography.biz.aoifeed.PoiFeedActivity", "", "", "", "void"),
                372);
    }

    /**
     * Opens the place-marking dialog for the loaded spot and takes every field from the header; it
     * does nothing when no header is loaded. Before the dialog shows, it records the click and
     * turns off the check-in tip both in preferences and on screen, so initCheckinLayout hides the
     * tip on later visits.
     */
    static final void showCheckinDialog_aroundBody0(PoiFeedActivity poiFeedActivity, JoinPoint joinPoint) {
        if (poiFeedActivity.spotHeader == null) {
            return;
        }
        AnalyticsTracker.onUTPageClick("Page_Poi", "spot_cameracheck");
        PreferenceUtils.getInstance().putBoolean("key_mark_poi_checkin_show_tips", false);
        poiFeedActivity.checkinTipsView.setVisibility(View.GONE);
        new MarkPoiDialog.Builder(poiFeedActivity).setPostPoiBean(poiFeedActivity.spotHeader.getAoiId(), poiFeedActivity.spotHeader.getAoiName(), poiFeedActivity.spotHeader.getPoiId(), poiFeedActivity.spotHeader.getPoiName(),
                poiFeedActivity.spotHeader.getLoc(), poiFeedActivity.spotHeader.getCity(), poiFeedActivity.spotHeader.getCountry(), poiFeedActivity.spotHeader.isCheckedin()).build().show();
    }

    /**
     * Creates the two feed pages on demand. Each page is a RecyclerView inflated from one layout
     * and tagged with its position.
     */
    private class FeedPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its pages on each
            // notifyDataSetChanged, so setupFeedRecycler runs again and replaces the adapter,
            // layout manager and recycler fields.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = LayoutInflater.from(PoiFeedActivity.this).inflate(R.layout.poi_feed_recycler, container, false);
            RecyclerView recyclerView = (RecyclerView) itemView;
            setupFeedRecycler(recyclerView, position);
            itemView.setTag(position);

            container.addView(itemView);
            return itemView;
        }

        /**
         * Sets up a freshly inflated grid as the new tab (0) or the hot tab (any other position).
         * Each gets two vertical spans, 5dp gaps with 15dp above the first row, an adapter that
         * reports actions back to this activity, and the owner uid if the header has loaded. Only
         * the new tab gets empty-view text.
         */
        private void setupFeedRecycler(RecyclerView recyclerView, int feedType) {
            if (feedType == 0) {
                newRecycler =  recyclerView;
                newLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                newRecycler.setLayoutManager(newLayoutManager);
                StaggeredGridItemDecoration itemDecoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5), 0, 2, 0, 0);
                itemDecoration.setFirstLinePadding(DisplayUtils.dp2px(15));
                newRecycler.addItemDecoration(itemDecoration);
                newFeedAdapter = new AoiFeedAdapter(newRecycler);
                newFeedAdapter.setEmptyView(getString(R.string.user_geo_feed_empty), null, true);
                if (spotHeader != null && spotHeader.getOwner() != null) {
                    newFeedAdapter.setOwner(spotHeader.getOwner().getUid());
                }
                newFeedAdapter.setFeedActionCallback(PoiFeedActivity.this);
                newRecycler.setAdapter(newFeedAdapter);
                newFeedAdapter.setAoiInfo(aoiId, aoiName, aoiCity);
            } else {
                hotRecycler = recyclerView;
                hotLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                hotRecycler.setLayoutManager(hotLayoutManager);
                StaggeredGridItemDecoration itemDecoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5), 0, 2, 0, 0);
                itemDecoration.setFirstLinePadding(DisplayUtils.dp2px(15));
                hotRecycler.addItemDecoration(itemDecoration);
                hotFeedAdapter = new AoiFeedAdapter(hotRecycler);
                if (spotHeader != null && spotHeader.getOwner() != null) {
                    hotFeedAdapter.setOwner(spotHeader.getOwner().getUid());
                }
                hotFeedAdapter.setFeedActionCallback(PoiFeedActivity.this);
                hotRecycler.setAdapter(hotFeedAdapter);
                hotFeedAdapter.setAoiInfo(aoiId, aoiName, aoiCity);
            }

            // Both grids share scrollListener, which filters by the current page.
            recyclerView.addOnScrollListener(scrollListener);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Order matters. The title bar is set up before updateLayoutHeights reads titleBackground.
     * rootLayout is assigned inside the attachDetailViewTo call, before the sheet helpers use it.
     * The map view must exist before initLayerOffsets shifts it.
     */
    private void initViews(Bundle savedState) {
        initRefreshLayout();
        initPostPager();
        initTitleBar();
        attachDetailViewTo(rootLayout = (FrameLayout) findViewById(R.id.apf_root), true, true);
        updateLayoutHeights();
        initMap(savedState);
        initLayerOffsets();
    }

    /**
     * Binds the title bar, adds the navigate and share buttons, and starts every icon white for
     * the transparent title shown over the map.
     */
    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.aaf_title_back);
        titleView = (TextView) findViewById(R.id.aaf_aoiname);
        titleView.setText(titleText);
        backButton.setOnClickListener(this);
        titleContainer = (ViewGroup) findViewById(R.id.aaf_title);
        titleBackground = findViewById(R.id.aaf_title_bg);
        titleShadowView = findViewById(R.id.aaf_title_shadow);
        // The shadow view is made visible only above Android M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            titleShadowView.setVisibility(View.VISIBLE);
        }
        addTitleActions(titleContainer);
        setTitleIconColor(Color.WHITE);
        backButton.setColorFilter(Color.WHITE);
    }

    private void initPostPager() {
        layerView = findViewById(R.id.apf_layer);
        postPager = (NoScrollViewPager) findViewById(R.id.apf_post_pager);
        postPager.setAdapter(new FeedPagerAdapter());
        postPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setFeedSource();
        // Deferred to the pager's message queue so it runs after the current pass; later page
        // changes restyle the tabs through onPageSelected.
        postPager.post(() -> updateTabStyle());
    }

    /**
     * The refresh layout only routes nested scrolls: its own refresh and load-more are disabled,
     * and its client moves the sheet as the user drags.
     */
    private void initRefreshLayout() {
        refreshLayout = (NestedScrollRefreshLayout) findViewById(R.id.apf_refresh_layout);

        // Tracks the layout's real height, so the pager and sheet are resized whenever it differs
        // from the stored height, for example after a rotation.
        refreshLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> {
            if (screenHeight != (bottom - top)) {
                screenHeight = bottom - top;
                updateLayoutHeights();
            }
        });

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setNestedScrollClient(new NestedScrollRefreshLayout.NestedScrollClient() {
            @Override
            public int onNestedScroll(int dx, int dy) {
                // Moves the sheet by the scroll delta and returns how much of the delta it used; a
                // positive dy raises the sheet. Example: at 342 with the top at 100, dy 300 gives
                // 42, which is clamped to 100, and 242 is returned; dy 50 gives 292 and all 50 are
                // returned.
                int currentLayerTranslationY = (int)getLayerTranslationY();
                if (! inChina && dy < 0 && currentLayerTranslationY >= peekOffset) {
                    //海外暂不支持地图
                    return 0;
                }
                float layerTopY = getSheetTopY();
                float translationY = currentLayerTranslationY;
                // A sheet above its top position is left alone and nothing is used.
                if (translationY >= layerTopY) {
                    if (layerAnimating) {
                        layerAnimator.cancel();
                    }
                    // A running snap animation is cancelled first, so the finger and the animator
                    // do not both set the offset.
                    float newTranslationY = currentLayerTranslationY - dy;
                    int clampedTranslationY = (int) Math.max(newTranslationY, layerTopY);
                    int sheetBottomY = (int) getSheetBottomY();
                    setLayerTranslation(Math.min(clampedTranslationY, sheetBottomY));
                    if (newTranslationY > layerTopY) {
                        //列表页已经下拉到顶，使Recycler下拉
                        return dy;
                    }
                    return (int) (translationY - layerTopY);
                }
                return 0;
            }

            @Override
            public boolean canChildViewScrollDown(View child) {
                float sheetBottomY = getSheetBottomY();
                float translationY = getLayerTranslationY();
                return translationY > getSheetTopY() && translationY <= sheetBottomY;
            }

            // Projects the fling 300 px per 1000 units of velocity and snaps the projected offset.
            // Velocity -2000 puts the target 600 px lower, capped at the bottom; velocity 2000
            // puts it 600 px higher, floored at 0; snapLayerTranslation then picks top, peek or
            // bottom.
            @Override
            public void onNestedFling(float velocityY) {
                float currentTranslationY = getLayerTranslationY();
                float maxTranslationY = getSheetBottomY();
                float step = 300F;
                if (velocityY < 0) {
                    step = velocityY / 1000F * step;
                    float transitionY = currentTranslationY - step;
                    transitionY = Math.min(maxTranslationY, transitionY);
                    animateLayerTo(currentTranslationY, snapLayerTranslation(transitionY));
                } else {
                    step = velocityY / 1000F * step;
                    float transitionY = currentTranslationY - step;
                    transitionY = Math.max(0F, transitionY);
                    animateLayerTo(currentTranslationY, snapLayerTranslation(transitionY));
                }
            }

            @Override
            public boolean isOverDragging() {
                return false;
            }

            // When a drag ends between snap points, animates to the point snapLayerTranslation
            // chooses; a sheet already at that point needs no animation.
            @Override
            public void onNestedScrollStopped(View target) {
                float currentLayerTranslation = getLayerTranslationY();
                float snappedLayerTranslation = snapLayerTranslation(currentLayerTranslation);
                if (Float.compare(currentLayerTranslation, snappedLayerTranslation) != 0) {
                    animateLayerTo(currentLayerTranslation, snappedLayerTranslation);
                }
            }
        });
    }

    /**
     * Sets up the live map. A tap on it collapses the sheet to the bottom; rotation, tilt and the
     * built-in buttons are switched off; the camera starts on whatever location is known so far.
     */
    private void initMap(Bundle savedState) {
        mapContainer = findViewById(R.id.apf_map_container);
        mapView = (TextureMapView) findViewById(R.id.apf_map_view);
        staticMapView = findViewById(R.id.apf_static_map);
        shadowBottomView = findViewById(R.id.apf_shadow_bottom);
        locateButton = findViewById(R.id.apf_locate);
        locateButton.setOnClickListener(this);
        // The map view gets the saved state before getMap is called; onDestroy pairs this with
        // mapView.onDestroy.
        mapView.onCreate(savedState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(latLng -> {
            float translationY = getLayerTranslationY();
            float maxTranslationY = getSheetBottomY();
            if (translationY < maxTranslationY) {
                animateLayerTo(translationY, maxTranslationY);
            }
        });
        uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        fitMapToPoi(false);
        // Added fully transparent; setLayerTranslation fades it in as the sheet nears its bottom
        // position.
        addCurrentLocationMarker();
    }

    /**
     * Reads the place identity from the Intent. Missing strings stay null, the title combines the
     * city, AOI and POI names, and both boolean extras default to true.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        aoiId = intent.getStringExtra(EXTRA_AOI_ID);
        aoiName = intent.getStringExtra(EXTRA_AOI_NAME);
        aoiCity = intent.getStringExtra(EXTRA_AOI_CITY);
        poiId = intent.getStringExtra(EXTRA_POI_ID);
        poiName = intent.getStringExtra(EXTRA_POI_NAME);
        LogUtils.i(logTag, "aoi id: " + aoiId +  ", aoi name: " + aoiName + ", aoi city: " + aoiCity + ", poi id: " + poiId
                + ",poi name: " + poiName);
        titleText = StringUtils.combineCityAoiPoiName(aoiCity, aoiName, poiName);
        overridePendingTransition = intent.getBooleanExtra(EXTRA_OVERRIDE_PENDING_TRANSITION, true);
        checkFollow = intent.getBooleanExtra(EXTRA_CHECK_FOLLOW, true);
    }

    /**
     * Offers the installed map apps for navigation to the place. The header location comes first,
     * then the AOI's centre. If neither exists or the location array is too short, the exception
     * is logged and navigation targets 0,0 with an empty title.
     */
    private void navigateToPoi() {
        double latitude = 0D, longitude = 0D;
        String locationTitle = "";
        try {
            if (spotHeader != null) {
                // The location array holds longitude at index 0 and latitude at index 1.
                latitude = spotHeader.getLoc()[1];
                longitude = spotHeader.getLoc()[0];
                locationTitle = spotHeader.getPoiName();
            } else {
                if (aoiBean != null) {
                    latitude = aoiBean.getLatitude();
                    longitude = aoiBean.getLongitude();
                    locationTitle = aoiBean.getAoiName();
                }
            }
        } catch (Throwable e) {
            LogUtils.e(logTag, "no loc: " + e);
        }
        MultiOptionsDialog.Builder builder = new MultiOptionsDialog.Builder(this);
        builder.setTitle(R.string.navigate_request_title).setCancelView(R.string.cancel);
        // Copied into finals so the option click lambdas can capture them.
        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        final String finalLocationTitle = locationTitle;
        boolean hasMapToShow = false;
        // Each option is added only if that app's package is installed. The click still checks the
        // launch result and shows a not-installed toast when the launch fails.
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.autonavi.minimap")) {
            hasMapToShow = true;
            String gaode = getString(R.string.gaode_map);
            View.OnClickListener gaodeListener = view -> navigateToGaoDe(finalLatitude, finalLongitude,
                    finalLocationTitle, view);
            builder.addOption(new MultiOptionsDialog.Option(gaode, gaodeListener));
        }
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.baidu.BaiduMap")) {
            hasMapToShow = true;
            String baiduText = getString(R.string.baidu_map);
            View.OnClickListener baiduListener = view -> {
                if (!MapNavigationUtil.navigateWithBaiduMap(PoiFeedActivity.this, finalLatitude, finalLongitude,
                        finalLocationTitle)) {
                    ToastUtils.show(PoiFeedActivity.this, R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            };
            builder.addOption(new MultiOptionsDialog.Option(baiduText, baiduListener));
        }
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.google.android.apps.maps")) {
            hasMapToShow = true;
            String googleText = getString(R.string.google_map);
            View.OnClickListener googleListener = view -> {
                if (!MapNavigationUtil.navigateWithGoogle(PoiFeedActivity.this, finalLatitude, finalLongitude)) {
                    ToastUtils.show(PoiFeedActivity.this, R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            };
            builder.addOption(new MultiOptionsDialog.Option(googleText, googleListener));
        }
        // With no supported map app installed, a toast replaces the dialog.
        if (hasMapToShow) {
            builder.build().show();
        } else {
            ToastUtils.show(this, R.string.no_map_app_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Tints the share icons and the navigate button; callers tint the back button separately.
     */
    private void setTitleIconColor(int color) {
        final List<ImageView> shareItems = getShareIcons();
        if (shareItems != null) {
            for (int i = 0; i < shareItems.size(); i++) {
                shareItems.get(i).setColorFilter(color);
            }
        }
        if (navigateButton != null) {
            navigateButton.setColorFilter(color);
        }
    }

    /**
     * Frames the map on the place. Without a usable header location it falls back to the AOI bean,
     * then to the current AOI from AMapManager, and does nothing if both are missing. The radius
     * passed to resetMapZoom is the square root of area times 2 over pi: an area of 31416 gives
     * about 141.
     */
    private void fitMapToPoi(boolean animate) {
        LatLng targetLocation;
        double area;
        if (spotHeader == null || spotHeader.getLoc() == null || spotHeader.getLoc().length < 2) {
            AoiBean bean = aoiBean;
            if (bean == null) {
                bean = AMapManager.getInstance().getCurrentAoi();
            }
            if (bean != null) {
                targetLocation = new LatLng(bean.getLatitude(), bean.getLongitude());
                area = bean.getArea();
                MapUtils.resetMapZoom(aMap, Math.sqrt(area * 2.0 / Math.PI), targetLocation, animate);
            }

        } else {
            targetLocation = new LatLng(spotHeader.getLoc()[1], spotHeader.getLoc()[0]);
            // 无 aoi 信息时直接以默认值开方
            double radiusSquared = aoiBean == null ? DEFAULT_AOI_AREA : aoiBean.getArea() * 2.0 / Math.PI;
            MapUtils.resetMapZoom(aMap, Math.sqrt(radiusSquared), targetLocation, animate);
        }
    }

    /**
     * Fades the title bar in step with the sheet. The scale is clamped to 1, and at 1 the bar is
     * fully restored. Below 1 the text and icons blend from white toward black, and the title
     * moves up by a quarter of the bar height times the missing fraction: at 0.75 on a 300 px bar
     * it sits 18.75 px higher.
     */
    private void updateTitleAlpha(float mapTranslationScale) {
        if (mapTranslationScale > 1F) {
            mapTranslationScale = 1F;
        }
        if (mapTranslationScale < 1F) {
            int barTextColor = Color.WHITE;
            // At exactly zero the blend is skipped and the icons stay white.
            if (mapTranslationScale != 0F) {
                barTextColor = ColorUtils.caculateColor(Color.WHITE, Color.BLACK, mapTranslationScale);
            }
            titleView.setAlpha(mapTranslationScale);
            titleView.setTranslationY((mapTranslationScale - 1F) * titleContainer.getHeight() / 4);
            backButton.setColorFilter(barTextColor);
            setTitleIconColor(barTextColor);
            titleBackground.setAlpha(mapTranslationScale);
        } else {
            this.restoreTitleBar();
        }
    }

    // 经权限切面检查定位权限后执行打卡
    @Tagged({"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    private void handleCameraClick() {
        // Builds the join point for this call and passes a closure over this activity, with the
        // method's Tagged annotation, to PermissionAspect.checkPermission for the listed location
        // permissions. The annotation is looked up by reflection once and then read from the
        // static cache.
        try {
            JoinPoint joinPoint = Factory.makeJP(cameraClickJoinPoint, this, this);
            PermissionAspect permissionAspect = PermissionAspect.aspectOf();
            Object[] closureArgs = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new PoiFeedInvoker(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = cachedPermissionAnnotation;
            if (annotation == null) {
                annotation = PoiFeedActivity.class.getDeclaredMethod("handleCameraClick").getAnnotation(Tagged.class);
                cachedPermissionAnnotation = annotation;
            }
            permissionAspect.checkPermission(proceedingJoinPoint, (Tagged) annotation);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Applies a sheet offset and everything derived from it. Outside China the offset cannot
     * exceed peekOffset. The shadow follows the sheet, the map follows it from mapOffset but never
     * goes below zero, and the locate button moves 1.5 times the sheet's distance from its bottom
     * position.
     */
    private void setLayerTranslation(float layerTranslation) {
        if (! inChina) {
            layerTranslation = Math.min(peekOffset, layerTranslation);
        }
        layerView.setTranslationY(layerTranslation);
        shadowBottomView.setTranslationY(shadowOffset + layerTranslation);
        // With mapOffset -1120, a sheet at 342 puts the map at -778, and any sheet offset of 1120
        // or more leaves the map at 0.
        mapView.setTranslationY(Math.min(mapOffset + layerTranslation, 0));
        float marketTranslationY = layerTranslation - getSheetBottomY();
        locateButton.setTranslationY(marketTranslationY * 1.5F);
        // Alpha falls linearly with the sheet's distance from its bottom position and reaches 0 at
        // titleFadeDistance; with 450 px, a sheet 300 px above the bottom gives about 0.33.
        float mapAlpha = 1 - Math.abs(marketTranslationY / titleFadeDistance);
        mapAlpha = Math.min(1, mapAlpha);
        locateButton.setAlpha(mapAlpha);
        // Skipped when the marker is absent or already removed.
        if (currentLocationMarker != null && !currentLocationMarker.isRemoved()) {
            currentLocationMarker.setAlpha(mapAlpha);
        }
        // Title fading uses the raw sheet offset, so the title is fully faded once the sheet is
        // lower than the title container's height.
        updateTitleForOffset(layerTranslation);
    }

    /**
     * Places the sheet, map and shadow at the peek position directly, without setLayerTranslation,
     * so the locate button and title keep their initial state until the first move.
     */
    private void initLayerOffsets() {
        peekOffset =  DisplayUtils.dp2px(114);
        layerView.setTranslationY(peekOffset);
        mapView.setTranslationY(mapOffset + peekOffset);
        shadowBottomView.setTranslationY(shadowOffset + peekOffset);
    }

    private void setIndicatorBackground(int color) {
        indicatorGroup.setBackgroundColor(color);
    }

    /**
     * Any position other than 0 selects the hot tab; onPageSelected then restyles the tabs.
     */
    private void selectPage(int position) {
        if (position == 0) {
            postPager.setCurrentItem(0);
        } else {
            postPager.setCurrentItem(1);
        }
    }

    /**
     * Used for places outside China: the live map is hidden and the static image shown instead.
     */
    private void showStaticMap() {
        mapView.setVisibility(View.GONE);
        staticMapView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the POI pin. The old marker is removed and destroyed, then a new one is added at
     * the header location, or at the AOI bean's centre when the header has none; with neither, no
     * pin is drawn. The anchor puts the bottom centre of the 40dp icon on the point.
     */
    private void refreshPoiMarker() {
        LatLng latLng;
        if (poiMarker != null && ! poiMarker.isRemoved()) {
            poiMarker.remove();
            poiMarker.destroy();
        }
        if (spotHeader == null || spotHeader.getLoc() == null || spotHeader.getLoc().length < 2) {
            AoiBean bean = aoiBean;
            if (bean != null) {
                latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
                Bitmap markerSrc = BitmapFactory.decodeResource(getResources(), R.drawable.icon_locate_with_shadow);
                Bitmap markerRes = EmotionManager.resizeBitmap(markerSrc, markerWidth, markerHeight);
                poiMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5F, 1.0F).icon(BitmapDescriptorFactory.fromBitmap(markerRes)));
            }

        } else {
            latLng = new LatLng(spotHeader.getLoc()[1], spotHeader.getLoc()[0]);
            Bitmap markerSrc = BitmapFactory.decodeResource(getResources(), R.drawable.icon_locate_with_shadow);
            Bitmap markerRes = EmotionManager.resizeBitmap(markerSrc, markerWidth, markerHeight);
            poiMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5F, 1.0F).icon(BitmapDescriptorFactory.fromBitmap(markerRes)));
        }
    }

    /**
     * Wraps each post in a FeedPostBean for the detail viewer; null or empty input gives an empty
     * list.
     */
    private List<FeedPostBean> toFeedPosts(List<PostModel> source) {
        List<FeedPostBean> result = new ArrayList<FeedPostBean>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        for (PostModel postModel : source) {
            FeedPostBean feedPostBean = new FeedPostBean();
            feedPostBean.setPost(postModel);
            result.add(feedPostBean);
        }
        return result;
    }

    /**
     * Inflates the check-in overlay straight into the root content view, so View.inflate returns
     * that root and the camera layout is found inside it. The tip stays visible until the
     * preference is cleared when the dialog is first opened.
     */
    private void initCheckinLayout() {
        ViewGroup rootLayout = getRootContent();
        View checkinMainLayout = View.inflate(this, R.layout.poi_checkin_layout, rootLayout);
        checkinLayout = checkinMainLayout.findViewById(R.id.pcl_camera_layout);
        checkinLayout.findViewById(R.id.pcl_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCameraClick();
            }
        });
        checkinTipsView = (TextView) checkinLayout.findViewById(R.id.pcl_camera_tips);
        boolean isShowMarkPoiCheckinTips = PreferenceUtils.getInstance().getBoolean("key_mark_poi_checkin_show_tips", true);
        if (isShowMarkPoiCheckinTips) {
            checkinTipsView.setVisibility(View.VISIBLE);
        } else {
            checkinTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the selected tab at 16dp, bold and opaque with its indicator, and the other tab at
     * 15dp, regular and 20% opaque; invalidate redraws the fake-bold change.
     */
    private void updateTabStyle() {
        if (postPager.getCurrentItem() == 0) {
            newTab.setAlpha(1F);
            hotTab.setAlpha(0.2F);
            newTab.getPaint().setFakeBoldText(true);
            hotTab.getPaint().setFakeBoldText(false);
            newTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hotTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            newIndicator.setVisibility(View.VISIBLE);
            hotIndicator.setVisibility(View.INVISIBLE);
        } else {
            newTab.setAlpha(0.2F);
            hotTab.setAlpha(1F);
            newTab.getPaint().setFakeBoldText(false);
            hotTab.getPaint().setFakeBoldText(true);
            newTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            hotTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            newIndicator.setVisibility(View.INVISIBLE);
            hotIndicator.setVisibility(View.VISIBLE);
        }
        newTab.invalidate();
        hotTab.invalidate();
    }

    /**
     * Places a centred current-location dot at AMapManager's last known coordinates, replacing any
     * earlier one; the dot starts fully transparent.
     */
    private void addCurrentLocationMarker() {
        LatLng location = new LatLng(AMapManager.getInstance().getLatitude(), AMapManager.getInstance().getLongitude());
        if (currentLocationMarker != null && !currentLocationMarker.isRemoved()) {
            currentLocationMarker.remove();
            currentLocationMarker.destroy();
        }

        MarkerOptions mapIcon = new MarkerOptions().position(location).anchor(0.5F, 0.5F)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.current_location)));

        currentLocationMarker = aMap.addMarker(mapIcon);
        currentLocationMarker.setAlpha(0F);
    }

    /**
     * Sizes the pager to the content height minus the title background and a 44dp bar, and the
     * sheet to the pager plus the header and the bar. With a 2000 px height, a 240 px background,
     * a 132 px bar and an 81 px header, the pager is 1628 px and the sheet 1841 px. The guard
     * covers calls made before initPostPager has run.
     */
    private void updateLayoutHeights() {
        if (postPager == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = postPager.getLayoutParams();
        int offsetHeight = titleBackground.getHeight() + titleBarHeight;
        layoutParams.height = (int) (screenHeight - offsetHeight);
        postPager.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layerParams = layerView.getLayoutParams();
        layerParams.height = layoutParams.height + headerHeight + titleBarHeight;
        layerView.setLayoutParams(layerParams);
    }

    /**
     * Makes room for the status bar while immersive: the height is the inset plus the bar height,
     * and top padding keeps the icons below the inset. It does nothing before the title bar is
     * bound.
     */
    private void refreshTopBarHeight() {
        if (titleContainer == null) {
            return;
        }
        int safeAreaOffset = immersiveStatusBar ? safeAreaTop : 0;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
        layoutParams.height = safeAreaOffset + topBarHeight;
        titleContainer.setLayoutParams(layoutParams);
        titleContainer.setPadding(0, safeAreaOffset, 0, 0);
        ViewGroup.MarginLayoutParams bgParams = (ViewGroup.MarginLayoutParams) titleBackground.getLayoutParams();
        bgParams.height = layoutParams.height;
        titleBackground.setLayoutParams(layoutParams);
    }

    /**
     * The getCurrent* helpers choose by the pager's current item: 0 is the new tab and any other
     * value the hot tab. Their fields may still be null before the pager creates its pages.
     */
    private AoiFeedAdapter getCurrentFeedAdapter() {
        if (postPager.getCurrentItem() == 0) {
            return newFeedAdapter;
        } else {
            return hotFeedAdapter;
        }
    }

    private StaggeredGridLayoutManager getCurrentLayoutManager() {
        if (postPager.getCurrentItem() == 0) {
            return newLayoutManager;
        } else {
            return hotLayoutManager;
        }
    }

    private RecyclerView getCurrentRecycler() {
        if (postPager.getCurrentItem() == 0) {
            return newRecycler;
        } else {
            return hotRecycler;
        }
    }

    /**
     * Returns the list that addTitleActions fills, so title tinting reaches the share button.
     */
    protected List<ImageView> getShareIcons() {
        return shareIcons;
    }

    /**
     * The post detail viewer sends post actions to the adapter of the tab on screen.
     */
    @Override
    protected PostActionListener getFeedCallback() {
        return getCurrentFeedAdapter();
    }

    /**
     * Must run after readIntentExtras, because the presenter is built from aoiId and poiId.
     */
    protected void initPresenter() {
        feedPresenter = new PoiFeedPresenter(aoiId, poiId);
        feedPresenter.setPoiFeedView(feedListener);
    }

    /**
     * Replays the cached picture URL and the first page of the new feed, keyed by aoiId and
     * poiName, before network data arrives. Both replays pass false, so nothing is written back.
     * If the new adapter does not exist yet, refreshFeed still fills newFeedList.
     */
    protected void loadCachedFeeds() {
        String poiPicUrl = RBDataCatcher.getValue("poi_feed_pic_" + aoiId + "_" + poiName);
        if (!TextUtils.isEmpty(poiPicUrl)) {
            feedListener.refreshPoiPic(poiPicUrl, false);
        }
        String cachedFeeds = RBDataCatcher.getValue("poi_feed_list_" + aoiId + "_" + poiName);
        if (!TextUtils.isEmpty(cachedFeeds)) {
            List<FeedPostBean> feedPostBeans = JSON.parseObject(cachedFeeds, new TypeReference<List<FeedPostBean>>() {
            });
            feedListener.refreshFeed(TYPE_NEW, feedPostBeans, false);
        }
    }

    /**
     * Launches navigation in the AMap app and shows a toast if the launch fails.
     */
    public void navigateToGaoDe(double latitude, double longitude, String args, View sourceView) {
        if (!MapNavigationUtil.navigateWithGaoDe(this, latitude, longitude, args)) {
            ToastUtils.show(this, R.string.map_not_installed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Used when the detail viewer reaches its end. Unlike the scroll listener, it does not need
     * the last item on screen, only that the current tab has more to load.
     */
    protected void loadMoreIfNeeded() {
        if (postPager == null || getCurrentRecycler() == null) {
            return;
        }

        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getCurrentRecycler().getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int[] lastVisibleItems = new int[2];
        layoutManager.findLastVisibleItemPositions(lastVisibleItems);
        int lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);

        if (!getCurrentFeedAdapter().isLoadMoreFinished()) {
            loadMoreFeed(lastVisibleItem);
        }
    }

    /**
     * Requests the next page for the current tab; with one item or none it refreshes everything
     * instead. The offset is the last post's creation time on the new tab and its rank on the hot
     * tab, and the presenter gets TYPE_NEW (0) or TYPE_HOT_PAGED (2) to match. An empty list or a
     * null post gives offset 0.
     */
    protected void loadMoreFeed(int lastVisibleItem) {
        if (getCurrentFeedAdapter().getItemCount() <= 1) {
            refreshFeedData();
            return;
        }
        List<FeedPostBean> adapterList = getCurrentFeedAdapter().getList();
        //加载更多
        long offset = 0;
        if (adapterList != null && adapterList.size() != 0) {
            PostModel postModel = adapterList.get(adapterList.size() - 1).getPost();
            if (postModel != null) {
                offset = postPager.getCurrentItem() == 0 ? postModel.getGmtCreate() : postModel.getRank();
            }
        }
        feedPresenter.loadMoreFeed(offset, postPager.getCurrentItem() == 0 ? 0 : 2);
        if (getCurrentFeedAdapter() != null) {
            getCurrentFeedAdapter().setLoadingMore(true);
        }
    }

    /**
     * Maps the sheet offset to the title state over a distance equal to the title container's
     * height. Above that distance the bar is hidden; between 0 and the distance the alpha is the
     * remaining fraction; at 0 or less the bar is restored. With a 300 px container, an offset of
     * 75 gives alpha 0.75.
     */
    protected void updateTitleForOffset(float offsetY) {
        if (!isTitleFadeEnabled()) {
            return;
        }
        float fadeDistance = titleContainer.getHeight();
        if (offsetY > fadeDistance) {
            hideTitleBar();
        } else if (offsetY > 0) {
            float titleAlpha = (fadeDistance - offsetY) / fadeDistance;
            updateTitleAlpha(titleAlpha);
            this.titleFaded = true;
        } else {
            // restoreTitleBar returns at once when the background is already opaque, so calling it
            // again here changes nothing.
            if (this.titleFaded) {
                this.titleFaded = false;
                restoreTitleBar();
            }
            restoreTitleBar();
        }
    }

    /**
     * A subclass can override this to return false, which leaves the title bar unchanged as the
     * sheet moves.
     */
    protected boolean isTitleFadeEnabled() {
        return true;
    }

    /**
     * Reloads both tabs and the header and shows the loading state on any adapter already created;
     * it does nothing before the presenter exists.
     */
    protected void refreshFeedData() {
        if (feedPresenter != null) {
            feedPresenter.refreshData(TYPE_NEW);
            feedPresenter.refreshData(TYPE_HOT_PAGED);
            feedPresenter.requestAoiPoiHead();
            if (newFeedAdapter != null) {
                newFeedAdapter.setLoading(true);
            }
            if (hotFeedAdapter != null) {
                hotFeedAdapter.setLoading(true);
            }
        }

    }

    /**
     * The exit animation is applied right after finish, the point where overridePendingTransition
     * takes effect.
     */
    @Override
    public void finish() {
        super.finish();
        if (overridePendingTransition) {
            overridePendingTransition(R.anim.anim_no, R.anim.top_to_bottom_out);
        }
    }

    /**
     * Order matters. readIntentExtras fills the ids that initPresenter and the title need. Views
     * are built before cached feeds are replayed into them. setImmerseStatusBar needs the bound
     * title bar. The geocode callback refines the map once the AOI is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the status bar height when no safe area is reported.
        safeAreaTop = DisplayUtils.getSafeAreaTop();
        if (safeAreaTop <= 0) {
            safeAreaTop = DisplayUtils.getStatusBarHeight();
        }
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        setDarkStatusBarIcon(false);
        savedState = savedInstanceState;
        setContentView(R.layout.activity_poi_feed);
        readIntentExtras();
        indicatorGroup = (ViewGroup) findViewById(R.id.apf_indicator_group);
        indicatorItem = findViewById(R.id.apf_indicator_item);
        indicatorDivider = findViewById(R.id.apf_indicator_divider);
        newTab = (TextView) findViewById(R.id.apf_indicator_new);
        hotTab = (TextView) findViewById(R.id.apf_indicator_hot);
        newIndicator = findViewById(R.id.apf_indicator_new_drawable);
        hotIndicator = findViewById(R.id.apf_indicator_hot_drawable);
        newTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        headView = (PoiFeedHeadView) findViewById(R.id.apf_header);
        // Keeps headerHeight equal to the header's laid-out height, so the sheet's size and top
        // position follow changes in header content.
        headView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> {
            int currentHeight = bottom - top;
            if (currentHeight != headerHeight) {
                headerHeight = currentHeight;
                updateLayoutHeights();
            }
        });
        headView.setCoverClickListener(new FeedMixContentViewPager.ItemInteractionListener() {
            @Override
            public void onItemClicked(View view, int position) {
                AnalyticsTracker.onUTPageClick("Page_Poi", "autoplay_click");
                // Banner taps open the detail viewer on the header's banner posts rather than on a
                // tab's list.
                showPostDetailView(view, toFeedPosts(spotHeader.getBannerPostList()), position, 0, null, true);
            }

            @Override
            public boolean onItemLongClicked(View v, int position) {
                return false;
            }

            @Override
            public void onItemDoubleClicked(View v, int position) {

            }
        });
        initPresenter();
        initViews(savedInstanceState);
        loadCachedFeeds();
        setImmerseStatusBar(true);
        refreshFeedData();
        // Fetches the AOI bean by id and ignores a null result. With a bean, the map is reframed
        // and inChina is set from its country, switching to the static map abroad. The POI marker
        // is refreshed even when the result holds no bean.
        LocationHelper.reGeocodeSearchAoiById(aoiId, (errCode, result) -> {
            if (result == null) {
                return;
            }
            aoiBean = result.getBean();
            if (aoiBean != null) {
                fitMapToPoi(true);
                inChina = AMapManager.isInChina(aoiBean.getCountry());
                if (!inChina) {
                    showStaticMap();
                }
            }
            refreshPoiMarker();
        });
        initCheckinLayout();
        // Registered here and unregistered in onDestroy; the @Subscribe handlers below run on the
        // main thread.
        EventBusUtils.register(this);
        // Clears the window background, leaving all drawing to the page's own views.
        getWindow().getDecorView().setBackground(null);
    }

    protected void cancelPresenter() {
        if (feedPresenter != null) {
            feedPresenter.cancel();
        }
    }

    /**
     * The presenter is cancelled first; then the EventBus registration, both adapters, rotation
     * detection and the map view are released.
     */
    @Override
    protected void onDestroy() {
        cancelPresenter();
        EventBusUtils.unregister(this);
        if (newFeedAdapter != null) {
            newFeedAdapter.destroy();
        }
        if (hotFeedAdapter != null) {
            hotFeedAdapter.destroy();
        }
        stopRotateDetect();
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Ignores clicks that carry no posts; otherwise opens the detail viewer at the clicked post
     * and logs the click.
     */
    @Override
    public void onFeedContentClicked(View preview, List<FeedPostBean> postBeans, int clickPosition, int flatPosition) {
        if (postBeans == null || postBeans.isEmpty()) {
            return;
        }
        showPostDetailView(preview, postBeans, clickPosition, flatPosition, null, true);
        AnalyticsTracker.onUTPageClick("Page_Poi", "content_click");
    }

    @Override
    public void onFeedRefreshed(int refreshnum) {
        notifyPostDetailChanged();
    }

    @Override
    public void onMoreFeedLoaded() {
        notifyPostDetailChanged();
    }

    /**
     * Header autoplay stops while the page is hidden and restarts in onResume unless the detail
     * viewer is showing.
     */
    @Override
    protected void onPause() {
        headView.stopPlay();
        super.onPause();
    }

    @Override
    public void onLaunchedFromBackground() {
        super.onLaunchedFromBackground();
    }

    @Override
    public void notifyFeedsChanged() {
        notifyPostDetailChanged();
    }

    @Override
    protected List<Store> provideStores() {
        return null;
    }

    @Override
    protected boolean interceptAction(BaseAction baseAction, Object o, Store store) {
        return false;
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.updatePageName(this, "Page_Poi");
        if (! this.isPostDetailShowing()) {
            headView.startPlay();
        }
        super.onResume();
    }

    @Override
    public void onPostDetailLoadMore() {
        loadMoreIfNeeded();
    }

    /**
     * Keeps the grid in step with the detail viewer: scrolls the current tab to the post being
     * shown. If the sheet is at peek or lower, it also jumps the sheet to the top without
     * animation and restores the title.
     */
    @Override
    public void onPostDetailPageSelected(int position, int flatIndex, long postId) {
        if (getCurrentFeedAdapter() == null
                || getCurrentLayoutManager() == null) {
            return;
        }
        int scrollPosition = getCurrentFeedAdapter().getAdapterPosition(postId);
        getCurrentLayoutManager().scrollToPosition(scrollPosition);
        if (getLayerTranslationY() >= peekOffset) {
            setLayerTranslation(getSheetTopY());
            restoreTitleBar();
        }
    }

    /**
     * Shows the check-in overlay again and resumes header autoplay.
     */
    @Override
    public void onPostDetailClosed() {
        super.onPostDetailClosed();
        if (checkinLayout != null && checkinLayout.getVisibility() == View.GONE) {
            checkinLayout.setVisibility(View.VISIBLE);
        }
        headView.startPlay();
    }

    /**
     * Makes the title bar opaque with dark icons and stops header autoplay. It does nothing when
     * the background is already opaque, and it leaves the indicator background alone while the new
     * feed is empty.
     */
    protected void restoreTitleBar() {
        if (titleBackground.getAlpha() != 1F) {
            titleBackground.setAlpha(1F);
            if (!feedEmpty) {
                setIndicatorBackground(Color.WHITE);
            }
            if (this.headView != null) {
                this.headView.stopPlay();
            }
            titleView.setAlpha(1F);
            titleView.setTranslationY(0F);
            backButton.setColorFilter(0xFF2E3033);
            setTitleIconColor(0xFF2E3033);
        }
    }

    /**
     * Reverses restoreTitleBar: a transparent bar, white icons, the indicator on the page
     * background colour and header autoplay running. It does nothing when the bar is already
     * transparent.
     */
    protected void hideTitleBar() {
        if (titleBackground.getAlpha() != 0F) {
            titleBackground.setAlpha(0F);
            setIndicatorBackground(ContextCompat.getColor(this, R.color.common_bg_color));
            if (this.headView != null) {
                this.headView.startPlay();
            }
            titleView.setAlpha(0F);
            backButton.setColorFilter(Color.WHITE);
            setTitleIconColor(Color.WHITE);
        }
    }

    /**
     * Below Android M nothing changes, so immersiveStatusBar stays false and the title bar gets no
     * inset. Otherwise the layout flags let content draw under a transparent status bar, and the
     * title bar height is recomputed.
     */
    @Override
    public void setImmerseStatusBar(boolean immerse) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        this.immersiveStatusBar = immerse;
        Window window = getWindow();
        View decorView = window.getDecorView();
        int systemUi = decorView.getSystemUiVisibility();
        if (immerse) {
            systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            systemUi &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUi &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(systemUi);
        refreshTopBarHeight();
    }

    /**
     * Finds the on-screen cell for a post in the current tab, falling back to the base class while
     * that tab's adapter or layout manager is missing.
     */
    @Override
    public View getPostViewFor(int flatIndex, long postId) {
        if (getCurrentFeedAdapter() == null
                || getCurrentLayoutManager() == null) {
            return super.getPostViewFor(flatIndex, postId);
        }
        int scrollPosition = getCurrentFeedAdapter().getAdapterPosition(postId);
        // The holder lookup returns null when the post's row is not laid out, and getPreview
        // receives that null as it is.
        RecyclerView.ViewHolder holder = getCurrentRecycler().findViewHolderForAdapterPosition(scrollPosition);
        return AoiFeedAdapter.getPreview(holder);
    }

    /**
     * Tags the current adapter with logTag as its source; during initPostPager the pages may not
     * exist yet, so it can find no adapter.
     */
    protected void setFeedSource() {
        if (getCurrentFeedAdapter() != null) {
            getCurrentFeedAdapter().setFrom(logTag);
        }
    }

    @Override
    public void postInitScreenRotate(RotateConfig rotateConfig) {
        rotateConfig.setRotateEnabled(true);
    }

    @Override
    public void onClockinPlayClicked(View preview, FeedPostBean bean) {
        playCompilations(preview, bean);
    }

    @Override
    public void onScoreClicked(long postId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, 3);
    }

    @Override
    public void onCommentClicked(long postId, int focusCommentId, String traceId, String logstr) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, focusCommentId, traceId, logstr);
    }

    /**
     * A check-in event sends the check-in request; the result comes back through
     * feedListener.checkinPoi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckinPoiEvent(CheckinPoiEvent event) {
        if (feedPresenter != null) {
            feedPresenter.checkinPoiRequest();
        }
    }

    /**
     * Updates the marked-user count locally from a mark or unmark event, never letting it go below
     * zero. Mark views in the detail viewer are updated even when no header is loaded.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPoiEvent(PostLocationEvent event) {
        if (headView != null && spotHeader != null) {
            int userCount = spotHeader.getMarkedUserCount();
            if (event.isMarked()) {
                userCount = userCount + 1;
            } else {
                userCount = userCount - 1;
                if (userCount < 0) {
                    userCount = 0;
                }
            }
            spotHeader.setMarkedUserCount(userCount);
            spotHeader.setMarked(event.isMarked());
            headView.setHeaderData(spotHeader);
        }
        updatePostMarkPoiView(event.isMarked());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostIdEvent event) {
    }

    /**
     * Closes the detail viewer when a post is deleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleted(PostIdEvent event) {
        hidePostDetailView();
    }

    /**
     * Block and ignore changes reload all feeds so the lists reflect them; both handlers do
     * nothing before the presenter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(UidBlackState event) {
        if (feedPresenter == null) {
            return;
        }
        refreshFeedData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSheildListEvent(IgnoredUserState event) {
        if (feedPresenter == null) {
            return;
        }
        refreshFeedData();
    }

    /**
     * Hides the check-in overlay and stops header autoplay while the detail viewer is open;
     * onPostDetailClosed undoes both.
     */
    @Override
    public void showPostDetailView(View preview, List<FeedPostBean> postBeans, int clickPosition, int flatPosition, Runnable onEndHandler, boolean forwardEnable) {
        super.showPostDetailView(preview, postBeans, clickPosition, flatPosition, onEndHandler, forwardEnable);
        if (checkinLayout != null && checkinLayout.getVisibility() == View.VISIBLE) {
            checkinLayout.setVisibility(View.GONE);
        }
        headView.stopPlay();
    }

    public void smoothScrollLayerToTop() {
        animateLayerTo(getLayerTranslationY(), getSheetTopY());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aaf_title_back:
                onBackPressed();
                break;
            case R.id.apf_indicator_new:
                selectPage(0);
                break;
            case R.id.apf_indicator_hot:
                AnalyticsTracker.onUTPageClick("Page_Poi", "content_hot");
                selectPage(1);
                break;
            // The locate button reframes the map on the place, not on the user's own position.
            case R.id.apf_locate:
                fitMapToPoi(true);
                break;
            default:
                break;
        }
    }

    /**
     * Animates the sheet over 300 ms with deceleration and applies each frame through
     * setLayerTranslation. A request made while another animation runs is dropped, not queued;
     * both cancel and end clear the flag.
     */
    protected void animateLayerTo(float startValue, float endValue) {
        if (layerAnimating) {
            return;
        }
        layerAnimator = ValueAnimator.ofFloat(startValue, endValue);
        layerAnimator.setDuration(300);
        layerAnimator.setInterpolator(new DecelerateInterpolator());
        layerAnimator.addUpdateListener(animation -> setLayerTranslation((Float) animation.getAnimatedValue()));
        layerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                layerAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                layerAnimating = false;
            }
        });
        layerAnimating = true;
        layerAnimator.start();
    }

    /**
     * Adds two 24dp buttons to the title bar, each with a 12dp right margin: navigate, which shows
     * a tip instead outside China, and share. The share button is kept in shareIcons so title
     * tinting reaches it.
     */
    protected void addTitleActions(ViewGroup actionGroup) {
        int size24 = SystemUtils.dp2px(this, 24);
        navigateButton = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size24, size24);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.rightMargin = SystemUtils.dp2px(this, 12);
        navigateButton.setLayoutParams(params);
        navigateButton.setImageResource(R.drawable.icon_navigate);
        navigateButton.setOnClickListener(v -> {
            if (inChina) {
                navigateToPoi();
            } else {
                ToastUtils.show(this, R.string.navigate_unsupport_tips, Toast.LENGTH_SHORT);
            }
        });
        actionGroup.addView(navigateButton);

        ImageView shareButton = new ImageView(this);
        params = new LinearLayout.LayoutParams(size24, size24);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.rightMargin = SystemUtils.dp2px(this, 12);
        shareButton.setLayoutParams(params);
        shareButton.setImageResource(R.drawable.icon_share);
        shareButton.setOnClickListener(shareClickListener);
        shareIcons.add(shareButton);
        actionGroup.addView(shareButton);
    }

    protected boolean u0Placeholder() {
        return true;
    }

    /**
     * Throws any throwable without declaring it: the cast to T is unchecked, so a checked
     * exception passes the compiler. The RuntimeException return type lets callers write throw
     * sneakyThrow(e), although the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
