/*
 * Shows a place's post feed as a two-column staggered list that slides up and down over a map, and
 * keeps map, markers, title bar and status bar in step with that slide. The list's vertical
 * translation is the one shared drag state. Nested scrolls, flings, map taps and animations all
 * end in applyDragOffset, which moves the list, shadow, map and locate button together, fades the
 * markers and drives the title fade. snapToState settles the list at one of three resting
 * positions: collapsed under the title, peek, or fully lowered. onCreate reads the intent, lets
 * the subclass prepare data, builds the views, then starts an asynchronous place lookup that later
 * supplies the bean, the map camera and the in-China flag. Subclasses supply the loading, sorting
 * and header behaviour through abstract hooks.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapNavigationUtil;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ColorUtils;
import com.alibaba.android.luffy.widget.NestedScrollRefreshLayout;
import com.alibaba.android.rainbow_data_remote.api.UserAoiCancelFollowApi;
import com.alibaba.android.rainbow_data_remote.api.UserAoiFollowAoiApi;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiCancelFollowVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowAoiVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Abstract base for the place feed screens. Subclasses provide the data steps (initData,
 * loadInitialData, refreshFeeds, loadMoreFeeds), the header holder, the extra title icons, the
 * draggable flag and their own listeners. This class owns the slide, the map and the title
 * styling.
 */
@PageTrack
public abstract class AoiFeedBaseActivity extends BaseFeedsActivity implements FeedListener, View.OnClickListener {
    /**
     * Extra pixels added to the list height in updateHeaderHeight, on top of the refresh layout
     * height and the header offset.
     */
    private static final int extraHeight = DisplayUtils.dp2px(2);

    /**
     * requestType holds one of these three values. showRequestTypeDialog highlights the current
     * one, and updateRequestType stores a new choice and reloads the feed.
     */
    public final static int REQUEST_TYPE_POSITIVE = 0; //正序
    public final static int REQUEST_TYPE_REVERSE = 1; //倒序
    public final static int REQUEST_TYPE_RANK = 2;

    /**
     * Intent extra keys read by readIntentExtras. The place and point names are combined into the
     * title text.
     */
    public static final String AOI_ID = "aoiId"; //AOI ID
    public static final String AOI_NAME = "aoiName"; //AOI名称
    public static final String AOI_CITY = "aoiCity"; //AOI所在城市
    public static final String POI_ID = "poiId"; //POI ID
    public static final String POI_NAME = "poiName"; //POI名称
    //是否覆盖默认切换动画，默认覆盖
    public static final String OVERRIDE_TRANSITION = "overridePendingTrasition";
    /**
     * Read into checkFollow, which defaults to true when the extra is absent.
     */
    public static final String CHECK_FOLLOW = "check_follow";
    public static final String REFRESH_TYPE = "refreshType";

    private String TAG = "GeographyFeedBaseActivity";

    protected RecyclerView recyclerView;
    protected AoiFeedAdapter feedAdapter;
    protected StaggeredGridLayoutManager layoutManager;
    //AOI标题
    protected String aoiTitle;
    protected String aoiId;
    protected String aoiName;
    protected String poiId;
    protected String poiName;
    protected String aoiCity;
    protected Bundle savedState;
    protected int extraState = 0;
    /**
     * Starts as the positive order until the user picks another in the dialog.
     */
    protected int requestType = REQUEST_TYPE_POSITIVE;
    protected TextView titleView;
    /**
     * Head adapter whose name layout height is copied into titleOffset by the listener set in
     * onCreate.
     */
    protected AoiHeadAdapter aoiNameView;

    protected View titleBackground;
    /**
     * Set while the title is partly faded. When the offset returns to zero or above the title,
     * onDragProgress uses it to restore the dark title exactly once.
     */
    private boolean titleFading = false;
    /**
     * Starts at 27dp and is replaced by the measured height of the head name layout whenever that
     * height changes.
     */
    private int titleOffset = DisplayUtils.dp2px(27);
    private float contentTop = DisplayUtils.getScreenHeightPx();
    /**
     * Negative value, because 260dp is less than the screen height. The map is translated by this
     * plus the drag offset and clamped at 0, so it only shows its lower part above the list. With
     * a 2000px screen at density 3 this is 780-2000 = -1220, and at a 720px peek the map sits at
     * -500.
     */
    private int mapTopOffset = DisplayUtils.dp2px(260) - DisplayUtils.getScreenHeightPx();
    /**
     * Same idea as mapTopOffset for the bottom shadow, which stays 20dp above the list's top edge
     * at every offset.
     */
    private int shadowOffset = DisplayUtils.dp2px(20) - DisplayUtils.getScreenHeightPx();
    /**
     * Distance above the lowest list position over which the locate button and the markers fade
     * from fully visible to transparent.
     */
    private int dragThreshold = DisplayUtils.dp2px(150);
    private ViewGroup titleBar;
    private AoiBean aoiBean;

    private ImageView backButton;
    private ImageView navigateButton;

    private View locateButton;
    private boolean overrideTransition;

    private Marker currentLocationMarker;
    private Marker aoiMarker;

    private boolean checkFollow;
    private NestedScrollRefreshLayout refreshLayout;
    private ValueAnimator offsetAnimator;
    private boolean animating;
    private boolean emptyState;
    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private View shadowBottom;
    private View mapContainer;
    private View staticMap;
    /**
     * Middle resting position, 240dp, set in initTranslations. Outside China the list cannot be
     * dragged below it.
     */
    private int peekOffset;

    private FrameLayout rootLayout;
    /**
     * Assumed true until the place lookup in onCreate reports the country. While false, the drag
     * is capped at peek and navigation only shows a toast.
     */
    private boolean inChina = true;
    /**
     * Load-more trigger. It only checks once the scroll comes to rest, and only when the last item
     * of the adapter is the furthest visible item in either column.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // Two slots because the layout manager has two spans. The larger entry is the
                // lowest visible position across both columns.
                int [] into = new int[2];
                layoutManager.findLastVisibleItemPositions(into);
                final int lastPosition = Math.max(into[0], into[1]);
                // Skipped in the empty state and once the adapter reports no more pages, so
                // repeated idle events at the end do not keep requesting.
                if (!emptyState && !feedAdapter.isLoadMoreFinished() && lastPosition == feedAdapter.getItemCount() - 1) {
                    loadMoreFeeds(lastPosition);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void showRequestTypeDialog() {
        // Each option gets the highlight color when it matches the current requestType and the
        // default color otherwise. The negative button maps to the rank order.
        new AoiFeedDialog.Builder(this).setColorPositive(requestType==REQUEST_TYPE_POSITIVE ? 0xFF28FA9B : 0xFF2E3033).setColorReverse(requestType==REQUEST_TYPE_REVERSE ? 0xFF28FA9B : 0xFF2E3033).setColorRank(requestType==REQUEST_TYPE_RANK ? 0xFF28FA9B : 0xFF2E3033)
                .setNegativeListener(
                        (dialog, which) -> updateRequestType(REQUEST_TYPE_RANK)
                ).setPositiveListener(
                (dialog, which) -> updateRequestType(REQUEST_TYPE_POSITIVE)
        ).setReverseListener(
                (dialog, which) -> updateRequestType(REQUEST_TYPE_REVERSE)
        ).create().show();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        aoiId = intent.getStringExtra(AOI_ID);
        aoiName = intent.getStringExtra(AOI_NAME);
        aoiCity = intent.getStringExtra(AOI_CITY);
        poiId = intent.getStringExtra(POI_ID);
        poiName = intent.getStringExtra(POI_NAME);

        LogUtils.i(TAG, "aoi id: " + aoiId + ", aoi name: " + aoiName + ", aoi city: " + aoiCity + ", poi id: " + poiId + ",poi name: " + poiName);

        // Built once from the extras and shown in the title bar by initTitleBar.
        aoiTitle = StringUtils.combineCityAoiPoiName(aoiCity, aoiName, poiName);

        // Both flags default to true, so callers must pass false explicitly to turn off the
        // closing animation or the follow check.
        overrideTransition = intent.getBooleanExtra(OVERRIDE_TRANSITION, true);
        checkFollow = intent.getBooleanExtra(CHECK_FOLLOW, true);
    }

    private void showNavigateOptions() {
        // Local copy, so the option lambdas keep using the bean that was current when the dialog
        // opened even if the field is replaced later.
        final AoiBean aoiBean = this.aoiBean;
        if (aoiBean == null) {
            return;
        }

        MultiOptionsDialog.Builder builder = new MultiOptionsDialog.Builder(this);
        builder.setTitle(R.string.navigate_request_title).setCancelView(R.string.cancel);

        boolean anyButtonVisible = false;

        // One option is added per installed navigation app, detected by package name.
        // anyButtonVisible records whether at least one was added. Each option shows a toast if
        // its launch reports failure.
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.autonavi.minimap")) {
            builder.addOption(new MultiOptionsDialog.Option(getString(R.string.gaode_map), view -> {
                if (!MapNavigationUtil.navigateWithGaoDe(AoiFeedBaseActivity.this, aoiBean.getLatitude(), aoiBean.getLongitude(), aoiBean.getAoiName())) {
                    ToastUtils.show(AoiFeedBaseActivity.this, R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            }));
            anyButtonVisible = true;
        }
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.baidu.BaiduMap")) {
            builder.addOption(new MultiOptionsDialog.Option(getString(R.string.baidu_map), view -> {
                if (!MapNavigationUtil.navigateWithBaiduMap(AoiFeedBaseActivity.this, aoiBean.getLatitude(), aoiBean.getLongitude(), aoiBean.getAoiName())) {
                    ToastUtils.show(AoiFeedBaseActivity.this, R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            }));
            anyButtonVisible = true;
        }
        if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.google.android.apps.maps")) {
            builder.addOption(new MultiOptionsDialog.Option(getString(R.string.google_map), view -> {
                // This launcher takes only coordinates, not the place name.
                if (!MapNavigationUtil.navigateWithGoogle(AoiFeedBaseActivity.this, aoiBean.getLatitude(), aoiBean.getLongitude())) {
                    ToastUtils.show(AoiFeedBaseActivity.this, R.string.map_not_installed, Toast.LENGTH_SHORT);
                }
            }));
            anyButtonVisible = true;
        }
        // With no supported app installed, a toast replaces the dialog.
        if (anyButtonVisible) {
            MultiOptionsDialog dialog = builder.build();
            dialog.show();
        } else {
            ToastUtils.show(this, R.string.no_map_app_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Icons the subclass wants tinted together with the navigate button during title fades.
     * Returning null is allowed and simply skips them.
     */
    protected abstract List<ImageView> getTintableImages();

    private void tintTitleIcons(int tintColor) {
        final List<ImageView> images = getTintableImages();
        if (images != null) {
            for (int i = 0; i < images.size(); i += 1) {
                images.get(i).setColorFilter(tintColor);
            }
        }

        if (navigateButton != null) {
            navigateButton.setColorFilter(tintColor);
        }
    }

    /**
     * Does nothing for a null bean, so it is safe to call before the place lookup returns.
     */
    private void moveMapToAoi(AoiBean aoiBean, boolean smoothly) {
        if (aoiBean == null) {
            return;
        }

        final LatLng center = new LatLng(aoiBean.getLatitude(), aoiBean.getLongitude());

        double area = aoiBean.getArea();
        // sqrt(2·area/π) is the radius of a circle with twice the given area. For example, an area
        // of 31416 gives 2·31416/π ≈ 20000 and a radius of about 141.4, which resetMapZoom fits
        // around the center.
        double radius = Math.sqrt(2 * area / Math.PI);

        MapUtils.resetMapZoom(aMap, radius, center, smoothly);
    }

    /**
     * Fades the title between its light state over the map (alpha 0) and its dark state (alpha 1).
     * Alpha is capped at 1, and alpha 1 falls through to showTitleDark.
     */
    private void applyTitleAlpha(float alpha) {
        if (alpha > 1) {
            alpha = 1;
        }

        if (alpha < 1) {
            // At exactly 0 the icons stay pure white. Otherwise the tint is blended from white
            // toward black by the alpha.
            int color = 0xFFFFFFFF;
            if (alpha != 0) {
                color = ColorUtils.caculateColor(0xFFFFFFFF, Color.BLACK, alpha);
            }
            titleView.setAlpha(alpha);
            // Slides the title up by a quarter of the bar height at alpha 0. For example, with a
            // 200px bar and alpha 0.5 it sits 25px higher.
            titleView.setTranslationY(titleBar.getHeight() * (alpha - 1) / 4);
            backButton.setColorFilter(color);
            tintTitleIcons(color);
            titleBackground.setAlpha(alpha);
            setDarkStatusBarIcon(false);
        } else {
            showTitleDark();
        }
    }

    /**
     * Single place where the slide is applied. Every scroll, fling, animation frame and
     * programmatic jump ends here, so all linked views stay in sync.
     */
    private void applyDragOffset(float offset) {
        // Outside China the list cannot go below peek, which keeps the hidden live map covered.
        if (!inChina) {
            if (offset > peekOffset) {
                offset = peekOffset;
            }
        }

        recyclerView.setTranslationY(offset);
        shadowBottom.setTranslationY(shadowOffset + offset);
        mapView.setTranslationY(Math.min(mapTopOffset + offset, 0));

        // extraOffset is zero at the lowest position and negative above it. The locate button
        // moves 1.5 times as fast, and its alpha falls linearly. With density 3 and a 2000px root,
        // max is 1706. At offset 1556, extra is -150 and threshold is 450, so alpha is about 0.67
        // and translation is -225.
        float extraOffset = offset - getMaxDragY();
        locateButton.setTranslationY(extraOffset * 1.5f);
        // Not clamped below zero, so far above the lowest position the computed alpha is negative.
        float progressAlpha = Math.min(1 - Math.abs(extraOffset / dragThreshold), 1);
        locateButton.setAlpha(progressAlpha);
        // Markers are skipped if they were never added or were already removed, so this runs
        // safely before the map is populated.
        if (currentLocationMarker != null && !currentLocationMarker.isRemoved()) {
            currentLocationMarker.setAlpha(progressAlpha);
        }
        if (aoiMarker != null && !aoiMarker.isRemoved()) {
            aoiMarker.setAlpha(progressAlpha);
        }

        onDragProgress(offset);
    }

    /**
     * Returns silently when the post is not in the adapter. The holder can be null when that row
     * is not laid out; it is passed on as is.
     */
    private void scrollToFeed(long feedId, int subPosition) {
        int position = feedAdapter.indexInAdapter(feedId);
        if (position < 0) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        feedAdapter.scrollPostTo(holder, subPosition);
    }

    /**
     * Used when the place is outside China: the live map view is hidden and the static map view is
     * shown instead.
     */
    private void hideStaticMap() {
        mapView.setVisibility(View.GONE);
        staticMap.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the list taller than the refresh layout by the header offset plus extraHeight, so when
     * it is slid up to the collapsed position (-header offset) its bottom still reaches the screen
     * edge.
     */
    private void updateHeaderHeight() {
        if (recyclerView == null) {
            return;
        }

        final View view = recyclerView;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // For example, contentTop 2000, header offset 66 and extraHeight 6 give a 2072px list.
        // Before Android M the status bar height is then subtracted.
        layoutParams.height = (int) (contentTop + getHeaderOffset() + extraHeight);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutParams.height -= DisplayUtils.getStatusBarHeight();
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Replaces any earlier place pin, anchored at its bottom center. It starts transparent, and
     * applyDragOffset fades it in as the list nears its lowest position.
     */
    private void addAoiMarker() {
        AoiBean aoiBean = this.aoiBean;
        if (aoiBean == null) {
            return;
        }

        LatLng currentLatLng = new LatLng(aoiBean.getLatitude(), aoiBean.getLongitude());
        if (aoiMarker != null && !aoiMarker.isRemoved()) {
            aoiMarker.remove();
            aoiMarker.destroy();
        }
        aoiMarker = aMap.addMarker(new MarkerOptions().position(currentLatLng).anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin))));

        aoiMarker.setAlpha(0);
    }

    /**
     * Runs the unfollow request on an IO thread and reports on the main thread. The callback gets
     * true only when both success flags are set, false otherwise, and may be null.
     */
    public static void cancelSubscibeAoi(String aoiId, final SubscribeCallback callback) {
        rx.Observable.fromCallable(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("aoiId", aoiId);
            return (UserAoiCancelFollowVO) ApiRequestProxy.acquireVO(new UserAoiCancelFollowApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                if (callback != null) {
                    callback.onCancelSubscibe(true);
                }
            } else if (callback != null) {
                callback.onCancelSubscibe(false);
            }
        });
    }

    /**
     * Places a centered dot at the location last known to the map manager, replacing any earlier
     * dot. It starts transparent, like the place pin.
     */
    private void addCurrentLocationMarker() {
        LatLng currentLatLng = new LatLng(AMapManager.getInstance().getLatitude(), AMapManager.getInstance().getLongitude());
        if (currentLocationMarker != null && !currentLocationMarker.isRemoved()) {
            currentLocationMarker.remove();
            currentLocationMarker.destroy();
        }
        currentLocationMarker = aMap.addMarker(new MarkerOptions().position(currentLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.current_location))));

        currentLocationMarker.setAlpha(0);
    }

    /**
     * Distance the list may slide above zero, based on the measured head name height. For example,
     * titleOffset 81 and a 75px status bar give 81-15 = 66 on M and later, or 81+75 = 156 before
     * M.
     */
    private float getHeaderOffset() {
        float headerOffset = titleOffset;
        int statusHeight = DisplayUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            headerOffset += statusHeight;
        } else {
            headerOffset -= statusHeight / 5f;
        }
        return headerOffset;
    }

    /**
     * Lowest list position, keeping 98dp of the list visible above the bottom. It depends on
     * rootLayout being laid out; before that its height is 0 and the result is negative.
     */
    private float getMaxDragY() {
        return rootLayout.getHeight() - DisplayUtils.dp2px(98);
    }

    private float getContentTranslationY() {
        return recyclerView.getTranslationY();
    }

    /**
     * Three bands: below half of peek it snaps to collapsed, below the midpoint of peek and max it
     * snaps to peek, otherwise it snaps to max. With peek 720 and max 1706 the midpoint is 1213,
     * so 300 collapses, 900 peeks and 1300 lowers fully.
     */
    private float snapToState(float offset) {
        final float dragHeight = getMaxDragY();
        final float dragMiddleHeight = (peekOffset + dragHeight) / 2;

        if (offset < peekOffset / 2f) {
            return -getHeaderOffset();
        } else if (offset < dragMiddleHeight) {
            return peekOffset;
        } else {
            return dragHeight;
        }
    }

    /**
     * Places list, map and shadow directly at peek without going through applyDragOffset, so no
     * title or marker fade runs at startup.
     */
    private void initTranslations() {
        peekOffset = DisplayUtils.dp2px(240);
        recyclerView.setTranslationY(peekOffset);
        mapView.setTranslationY(peekOffset + mapTopOffset);
        shadowBottom.setTranslationY(peekOffset + shadowOffset);
    }

    /**
     * mapView.onCreate must run before getMap. Location, zoom, rotate and tilt controls are turned
     * off, so the map moves only through code and user panning.
     */
    private void initMap(Bundle savedInstanceState) {
        mapContainer = findViewById(R.id.aaf_map_container);
        mapView = findViewById(R.id.aaf_map_view);
        staticMap = findViewById(R.id.aaf_static_map);
        shadowBottom = findViewById(R.id.aaf_shadow_bottom);
        locateButton = findViewById(R.id.aaf_locate);
        locateButton.setOnClickListener(this);

        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // A tap on the map lowers the list to its lowest position unless it is already there.
        aMap.setOnMapClickListener(latLng -> {
            float curOffset = getContentTranslationY();
            float maxOffset = getMaxDragY();
            if (curOffset < maxOffset) {
                animateTo(curOffset, maxOffset);
            }
        });
        uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);

        // The first camera position comes from the manager's current place, without animation. The
        // place lookup in onCreate later moves it smoothly to the requested place.
        moveMapToAoi(AMapManager.getInstance().getCurrentAoi(), false);
        addCurrentLocationMarker();
    }

    /**
     * Same flow as cancelSubscibeAoi but for following, and it also sends the place name. Only
     * onSubscibe is called.
     */
    public static void subscibeAoi(String aoiId, String aoiName, final SubscribeCallback callback) {
        rx.Observable.fromCallable(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("aoiId", aoiId);
            params.put("aoiName", aoiName);
            return (UserAoiFollowAoiVO) ApiRequestProxy.acquireVO(new UserAoiFollowAoiApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                if (callback != null) {
                    callback.onSubscibe(true);
                }
            } else if (callback != null) {
                callback.onSubscibe(false);
            }
        });
    }

    /**
     * Refresh and load-more of the layout are turned off. The layout is used only to pass nested
     * scroll events to the client below, which turns them into list translation.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.aaf_refresh_layout);
        refreshLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // contentTop follows the refresh layout's height. The first value, the screen
                // height, only holds until then. The list is resized only when that height changes:
                // resizing it lays out the refresh layout again.
                if (bottom - top == contentTop) {
                    return;
                }
                contentTop = bottom - top;
                updateHeaderHeight();
            }
        });
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setNestedScrollClient(new NestedScrollRefreshLayout.NestedScrollClient() {
            @Override
            public boolean isOverDragging() {
                return false;
            }

            @Override
            public boolean canChildViewScrollDown(View child) {
                // True only while the list is slid down somewhere between zero (exclusive) and the
                // lowest position.
                float maxOffset = getMaxDragY();
                float curOffset = getContentTranslationY();
                return curOffset > 0 && curOffset <= maxOffset;
            }

            @Override
            public void onNestedFling(float dy) {
                // In the empty state the list stays pinned, so flings, scrolls and stops are
                // ignored.
                if (emptyState) {
                    return;
                }

                float maxOffset = getMaxDragY();

                float curOffset = getContentTranslationY();
                if (dy < 0) {
                    // The fling projects 0.3 px per unit of velocity, capped at the lowest
                    // position. For example, at 720 with dy -2000 the target is 1320, which snaps
                    // to max when the midpoint is 1213.
                    float targetOffset = Math.min(maxOffset, curOffset - (dy / 1000) * 300);
                    animateTo(curOffset, snapToState(targetOffset));
                } else {
                    // Upward flings are floored at zero, not at the collapsed position. For
                    // example, at 720 with dy 2000 the target is 120, which snaps to collapsed.
                    float targetOffset = Math.max(0, curOffset - (dy / 1000) * 300);
                    animateTo(curOffset, snapToState(targetOffset));
                }
            }

            @Override
            public int onNestedScroll(int scrollOffset, int dy) {
                if (emptyState) {
                    return 0;
                }

                int curTop = (int) getContentTranslationY();
                // Outside China, downward scrolls at or below peek are refused so the cap holds.
                if (!inChina) {
                    if (dy < 0 && curTop >= peekOffset) {
                        return 0;
                    }
                }

                float limitTop = -getHeaderOffset();

                // Movement happens only at or below the collapsed limit. A running snap animation
                // is cancelled so the finger takes over.
                if (curTop >= limitTop) {
                    if (animating) {
                        offsetAnimator.cancel();
                    }
                    float nextTop = curTop - dy;
                    // The new top is clamped to the range from collapsed to the lowest position.
                    int targetTop = (int) Math.max(nextTop, limitTop);
                    targetTop = Math.min(targetTop, (int) getMaxDragY());
                    applyDragOffset(targetTop);
                    // If the move stays below the limit, all of dy is reported. Otherwise only the
                    // distance to the limit is reported. For example, limit -66, curTop 0 and dy
                    // 100 give a move to -66 and a return of 66.
                    if (nextTop > limitTop) {
                        return dy;
                    } else {
                        return (int) (curTop - limitTop);
                    }
                } else {
                    return 0;
                }
            }

            @Override
            public void onNestedScrollStopped(View target) {
                if (emptyState) {
                    return;
                }

                // After the finger lifts, the list eases to the nearest resting position unless it
                // already sits exactly on one.
                float offset = getContentTranslationY();
                float snapTo = snapToState(offset);
                if (Float.compare(offset, snapTo) != 0) {
                    animateTo(offset, snapTo);
                }
            }
        });
        recyclerView = findViewById(R.id.aaf_recycleview);
        // Two columns, matching the two-slot arrays in the load-more checks.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        StaggeredGridItemDecoration decoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5), 0, 2, StaggeredGridLayoutManager.VERTICAL, DisplayUtils.dp2px(10));
        recyclerView.addItemDecoration(decoration);
        feedAdapter = new AoiFeedAdapter(recyclerView);
        feedAdapter.setFeedActionCallback(this);

        recyclerView.setAdapter(feedAdapter);

        // setAoiInfo relies on aoiId, aoiName and aoiCity, so readIntentExtras must run before
        // this method.
        feedAdapter.setAoiInfo(aoiId, aoiName, aoiCity);

        recyclerView.addOnScrollListener(scrollListener);

        // Sets the list height once with the starting contentTop. The layout listener above
        // resizes it after the real measurement.
        updateHeaderHeight();

        feedAdapter.setHeadViewHolder(createHeadViewHolder());

        // Loading starts only after the adapter, the head holder and the list sizing are in place.
        loadInitialData();
    }

    protected abstract PhotoWallAdapter createHeadViewHolder();

    protected abstract void initListeners();

    private void initTitleBar() {
        backButton = findViewById(R.id.aaf_title_back);
        titleView = findViewById(R.id.aaf_aoiname);
        titleView.setText(aoiTitle);
        backButton.setOnClickListener(this);

        titleBar = findViewById(R.id.aaf_title);
        titleBackground = findViewById(R.id.aaf_title_bg);

        addNavigateButton(titleBar);
        // Icons start white, matching the light title shown while the list rests over the map.
        tintTitleIcons(0xFFFFFFFF);
        backButton.setColorFilter(0xFFFFFFFF);
    }

    /**
     * initTranslations needs the list from initRefreshLayout and the map and shadow views from
     * initMap, so it must run last. rootLayout must be set before any drag math, because
     * getMaxDragY reads its height.
     */
    private void initViews(Bundle savedInstanceState) {
        initRefreshLayout();
        initTitleBar();

        rootLayout = findViewById(R.id.aaf_root);
        attachDetailViewTo(rootLayout, true, true);

        initMap(savedInstanceState);

        initTranslations();
    }

    @Override
    protected PostActionListener getFeedCallback() {
        return feedAdapter;
    }

    /**
     * 数据初始化
     */
    protected abstract void initData();

    protected abstract void loadInitialData();

    protected abstract void releaseResources();

    protected abstract void scrollToPostById(long postId);

    private boolean immerseStatusBar;
    private int statusBarHeight;
    private int topBarHeight;

    /**
     * Returns early until the title bar exists. When the status bar is immersive, the bar grows by
     * the status bar height and is padded by the same amount, so its content stays below the
     * status bar.
     */
    private void refreshTopBarHeight() {
        if (titleBar == null) {
            return;
        }

        int topHeight = 0;

        if (immerseStatusBar) {
            topHeight = statusBarHeight;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)titleBar.getLayoutParams();
        layoutParams.height = topBarHeight + topHeight;
        titleBar.setLayoutParams(layoutParams);
        titleBar.setPadding(0, topHeight, 0, 0);

        ((ViewGroup.MarginLayoutParams)titleBackground.getLayoutParams()).height = layoutParams.height;
        titleBackground.setLayoutParams(layoutParams);
    }

    protected abstract void refreshFeeds();

    /**
     * Unlike the scroll listener, this does not require the last item to be visible. It loads the
     * next page whenever more pages remain and the screen is not empty.
     */
    protected void loadMoreIfNeeded() {
        if (recyclerView == null) {
            return;
        }

        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] lastVisible = new int[2];
        layoutManager.findLastVisibleItemPositions(lastVisible);
        int visiblePosition = Math.max(lastVisible[0], lastVisible[1]);
        if (!emptyState && !feedAdapter.isLoadMoreFinished()) {
            loadMoreFeeds(visiblePosition);
        }
    }

    protected abstract void loadMoreFeeds(int position);

    protected abstract boolean isDraggable();

    /**
     * progress is the list offset. Above the bar height the title is fully light, at or below zero
     * it returns to dark, and in between it fades. For example, with a 200px bar an offset of 50
     * gives alpha 0.75.
     */
    protected void onDragProgress(float progress) {
        if (!isDraggable()) {
            return;
        }

        final float titleThreshold = titleBar.getHeight();
        if (progress > titleThreshold) {
            showTitleLight();
        } else if (progress > 0) {
            applyTitleAlpha((titleThreshold - progress) / titleThreshold);
            titleFading = true;
        } else if (titleFading) {
            titleFading = false;
            showTitleDark();
        }
    }

    /**
     * Solid title with dark icons and dark status bar icons, used when the list covers the top of
     * the screen.
     */
    protected void showTitleDark() {
        titleBackground.setAlpha(1);
        titleView.setAlpha(1);
        titleView.setTranslationY(0);
        backButton.setColorFilter(0xFF2E3033);
        tintTitleIcons(0xFF2E3033);
        setDarkStatusBarIcon(true);
    }

    /**
     * Transparent title with white icons over the map. The title's translation is left as is.
     */
    protected void showTitleLight() {
        titleBackground.setAlpha(0);
        titleView.setAlpha(0);
        backButton.setColorFilter(0xFFFFFFFF);
        tintTitleIcons(0xFFFFFFFF);
        setDarkStatusBarIcon(false);
    }

    /**
     * Only one slide animation runs at a time; later calls are ignored until it ends or is
     * cancelled. Each frame goes through applyDragOffset. onNestedScroll cancels it when the user
     * drags.
     */
    protected void animateTo(float fromTop, float toTop) {
        if (animating) {
            return;
        }

        offsetAnimator = ValueAnimator.ofFloat(fromTop, toTop);
        offsetAnimator.setDuration(300);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(valueAnimator -> {
            applyDragOffset((float) valueAnimator.getAnimatedValue());
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animating = false;
            }
        });
        // Set before start so any animateTo issued during the first frame is ignored.
        animating = true;
        offsetAnimator.start();
    }

    @Override
    public void finish() {
        super.finish();

        // The exit transition is applied right after super.finish, unless the launching intent
        // turned it off.
        if (overrideTransition) {
            overridePendingTransition(R.anim.anim_no, R.anim.top_to_bottom_out);
        }
    }

    /**
     * Subclasses overriding this must call it, because it creates navigateButton, which the
     * tinting and visibility methods use. The button is 24dp, right-aligned, and added last to the
     * container.
     */
    @CallSuper
    protected void addNavigateButton(ViewGroup container) {
        int buttonSize = SystemUtils.dp2px(this, 24);
        navigateButton = new ImageView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = SystemUtils.dp2px(this, 12);

        navigateButton.setLayoutParams(layoutParams);
        navigateButton.setImageResource(R.drawable.icon_navigate);
        navigateButton.setOnClickListener(V -> {
            if (inChina) {
                showNavigateOptions();
            } else {
                ToastUtils.show(AoiFeedBaseActivity.this, R.string.navigate_unsupport_tips, Toast.LENGTH_SHORT);
            }
        });

        container.addView(navigateButton);
    }

    @Override
    public View getPostViewFor(int position, long postId) {
        // Before the adapter and layout manager exist, it falls back to the base lookup. The
        // holder can be null when the post's row is off screen.
        if (feedAdapter != null && layoutManager != null) {
            int adapterPos = feedAdapter.getAdapterPosition(postId);
            return AoiFeedAdapter.getPreview(recyclerView.findViewHolderForAdapterPosition(adapterPos));
        }

        return super.getPostViewFor(position, postId);
    }

    @Override
    public void onClockinPlayClicked(View itemView, FeedPostBean post) {
        playCompilations(itemView, post);
    }

    @Override
    public void onCommentClicked(long feedId, int replyId, String replyName, String parentName) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(AoiFeedBaseActivity.this, feedId, replyId, replyName, parentName);
    }

    @Override
    public void onFeedContentClicked(View itemView, List<FeedPostBean> posts, int position, int subIndex) {
        // Taps with no posts are ignored, so the detail view is never opened empty.
        if (posts == null || posts.isEmpty()) {
            return;
        }

        showPostDetailView(itemView, posts, position, subIndex, null, true);
    }

    @Override
    public void onFeedRefreshed(int position) {
        notifyPostDetailChanged();
    }

    @Override
    public void onScoreClicked(long feedId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(AoiFeedBaseActivity.this, feedId, 3);
    }

    @Override
    public void notifyFeedsChanged() {
        notifyPostDetailChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aaf_title_back:
                onBackPressed();
                break;
            // Recenters smoothly on the looked-up place, or on the manager's current place when
            // the lookup has not produced a bean.
            case R.id.aaf_locate:
                if (aoiBean != null) {
                    moveMapToAoi(aoiBean, true);
                } else {
                    moveMapToAoi(AMapManager.getInstance().getCurrentAoi(), true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Measured before the views are built, because setImmerseStatusBar and refreshTopBarHeight
        // read these values.
        statusBarHeight = DisplayUtils.getStatusBarHeight();
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);

        setDarkStatusBarIcon(false);

        savedState = savedInstanceState;

        setContentView(R.layout.activity_aoi_feed);

        readIntentExtras();

        aoiNameView = new AoiHeadAdapter();
        // Whenever the head name height changes, titleOffset follows it and the list height is
        // recomputed, since getHeaderOffset starts from titleOffset.
        aoiNameView.setNameLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int tempOffset = bottom - top;
            if (tempOffset != titleOffset) {
                titleOffset = tempOffset;
                updateHeaderHeight();
            }
        });

        // Runs before initViews, because initRefreshLayout hands the place info to the adapter and
        // calls loadInitialData.
        initData();

        initViews(savedInstanceState);

        initListeners();

        // Called after initViews so refreshTopBarHeight can find the title bar. On versions before
        // M it returns without change.
        setImmerseStatusBar(true);

        refreshFeeds();

        // Asynchronous place lookup. A null result leaves the defaults in place. A bean moves the
        // camera and sets inChina from its country, and outside China the static map is shown.
        LocationHelper.reGeocodeSearchAoiById(aoiId, (resultCode, aoiRegeoVo) -> {
            if (aoiRegeoVo == null) {
                return;
            }
            aoiBean = aoiRegeoVo.getBean();
            aoiNameView.setAoiBean(aoiBean);
            if (aoiBean != null) {
                moveMapToAoi(aoiBean, true);
                inChina = AMapManager.isInChina(aoiBean.getCountry());
                if (!inChina) {
                    hideStaticMap();
                }
            }
            // Runs even when the bean is null, in which case addAoiMarker returns without adding a
            // pin.
            addAoiMarker();
        });

        EventBusUtils.register(this);

        // Clears the window background so only the layout's own views draw behind the content.
        getWindow().getDecorView().setBackground(null);
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs first, then event bus, adapter and rotation are released, and the
        // map view is destroyed before super.onDestroy.
        releaseResources();

        EventBusUtils.unregister(this);

        feedAdapter.destroy();

        stopRotateDetect();

        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLaunchedFromBackground() {
        super.onLaunchedFromBackground();
    }

    @Override
    public void onMoreFeedLoaded() {
        notifyPostDetailChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any post deletion event closes the open detail view, whatever post it names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleted(PostIdEvent event) {
        hidePostDetailView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostIdEvent event) {
    }

    @Override
    public void onPostDetailClosed() {
        super.onPostDetailClosed();
    }

    @Override
    public void onPostDetailLoadMore() {
        loadMoreIfNeeded();
    }

    /**
     * Keeps the list on the post shown in the detail pager. If the list is at or below peek, it
     * jumps straight to collapsed with the dark title, so the row can be seen.
     */
    @Override
    public void onPostDetailPageSelected(int position, int subIndex, long feedId) {
        if (feedAdapter != null && layoutManager != null) {
            int adapterPos = feedAdapter.getAdapterPosition(feedId);

            layoutManager.scrollToPosition(adapterPos);

            float contentY = getContentTranslationY();
            if (contentY >= peekOffset) {
                float offset = -getHeaderOffset();
                applyDragOffset(offset);
                showTitleDark();
            }
        }
    }

    @Override
    protected boolean interceptAction(BaseAction action, Object payload, Store store) {
        return false;
    }

    @Override
    public void postInitScreenRotate(RotateConfig config) {
        config.setRotateEnabled(true);
    }

    /**
     * Does nothing before Android M, so immerseStatusBar stays false there. Turning it on lays
     * content under a transparent status bar; turning it off clears both flags. Either way the
     * title bar height is recomputed.
     */
    @Override
    public void setImmerseStatusBar(boolean immerse) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        immerseStatusBar = immerse;

        final View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (immerse) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            getWindow().setStatusBarColor(0x00000000);
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            visibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(visibility);
        refreshTopBarHeight();
    }

    @Override
    protected List<Store> provideStores() {
        return null;
    }

    public void setTitleButtonsVisibility(int visibility) {
        if (navigateButton != null) {
            navigateButton.setVisibility(visibility);
        }
    }

    /**
     * The flag is set even when the list does not exist yet. From then on the nested scroll
     * handlers and load-more ignore input, and the list is pinned at the collapsed position.
     */
    public void showEmptyState() {
        emptyState = true;
        if (recyclerView == null) {
            return;
        }

        applyDragOffset(-getHeaderOffset());
    }

    /**
     * Animated version of the collapse, ignored if another slide animation is running.
     */
    public void smoothScrollLayerToTop() {
        animateTo(getContentTranslationY(), -getHeaderOffset());
    }

    /**
     * Stores the new order, reloads through the subclass, and eases the list back to peek.
     */
    public void updateRequestType(int requestType) {
        this.requestType = requestType;
        refreshFeeds();
        animateTo(getContentTranslationY(), peekOffset);
    }

    /**
     * Result callbacks for the static follow and unfollow requests. Each request calls only its
     * matching method, on the main thread, with true only on full success.
     */
    public interface SubscribeCallback {
        void onSubscibe(boolean success);

        void onCancelSubscibe(boolean success);
    }
}
