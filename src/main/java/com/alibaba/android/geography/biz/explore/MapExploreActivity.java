/*
 * Runs a map screen where each settled camera move may request nearby posts through the presenter,
 * whose callbacks on exploreView draw post markers and AOI footprint overlays and fill the
 * followed-AOI list. Tapping an AOI overlay fills a bottom panel with its name and subscribe state
 * and slides it up; follow and unfollow requests go to the presenter, and their responses update
 * the shared followedAois and footprintAois lists, the panel button and the list rows. The map
 * pulls location fixes through locationSource, which owns a LocationHelper. onCreate must fetch
 * the map before the overlay managers are built, since they are given aMap. Back presses close, in
 * order, the media viewer, the frame layout's own state, the AOI panel, and then the activity.
 */
package com.alibaba.android.geography.biz.explore;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.LocationCallback;
import com.alibaba.android.geography.biz.explore.fence.MapExplorePresenterImpl;
import com.alibaba.android.geography.biz.explore.fence.MapExploreView;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.luffy.biz.home.feed.events.AoiChangedEvents;
import com.alibaba.android.luffy.biz.userhome.GridUserMainAdapter;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.AoiAreaManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.map.PostMarkerOverlay;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.FollowAoiBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/map/explore")
public class MapExploreActivity extends BaseActivity {

    private String TAG = "MapExploreActivity";
    private TextureMapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationListener;
    private LocationHelper locationHelper;
    private UiSettings uiSettings;
    private ImageView locateButton;

    private MapExplorePresenterImpl presenter;
    private View selectLocationButton;
    private AoiBean selectedAoi;
    private PostMarkerOverlay postManager;
    private AoiAreaManager aoiOverlayManager;
    //for ame_main frame layout
    private MapFrameLayout mapFrameLayout;
    private AoiListAdapter aoiAdapter;
    private ListView aoiListView;
    private RefreshLayout refreshLayout;
    private ImageView backButton;
    private FeedMediaPagerContainer mediaPagerContainer;
    private ImageView aoiManagerButton;
    /**
     * True between showMediaDetailView and hideMediaDetailView; onBackPressed and
     * showMediaDetailView branch on it.
     */
    private boolean mediaDetailShown;
    private FrameLayout aoiSubZone;
    private TextView subscribeButton;
    private TextView aoiNameView;
    /**
     * The panel's laid-out Y, captured once after the first layout; it is the shown end of the
     * slide, and the parent's height is the hidden end.
     */
    private float subZoneOriginY;
    /**
     * Camera position of the last position that sent a request. Short moves do not update it, so
     * small pans add up and trigger a request once their total exceeds a screen width.
     */
    private CameraPosition lastCameraPosition;
    /**
     * Passed to the first nearByPost call only; cleared right after that request.
     */
    private boolean initialLoad = true;
    private boolean subZoneShown = false;
    /**
     * Backs the list adapter directly, so any change here must be followed by a notify on the
     * adapter. Paged in by updateAoiFollow.
     */
    private List<FollowAoiBean> followedAois = new ArrayList<>();
    /**
     * Replaced wholesale on each addAoiFoot; searched after followedAois when a follow is toggled.
     */
    private List<FollowAoiBean> footprintAois = new ArrayList<>();

    /**
     * A second tap on the detect icon toggles the face overlay instead of running detection again.
     */
    private GridUserMainAdapter.DetectIconClickListener detectIconClickListener = mediaData -> {
        if (mediaPagerContainer.hasDetected(mediaData)) {
            mediaPagerContainer.reverseFaceViewShowState(mediaData);
        } else {
            mediaPagerContainer.detectFace(mediaData);
        }
    };

    /**
     * The location marker is tagged with this activity through setObject, which is how it is found
     * again. At most one tagged marker is removed before a new one is added, so repeated calls
     * keep a single marker.
     */
    private void showLocationMarker(LatLng centerLatlng) {
        //remove old mark star
        List<Marker> markers = aMap.getMapScreenMarkers();
        if (markers != null && !markers.isEmpty()) {
            for (Marker marker : markers) {
                if (marker.getObject() == null) {
                    continue;
                }
                if (marker.getObject() == this) {
                    marker.remove();
                    marker.destroy();
                    break;
                }
            }
        }

        //put mark star
        MarkerOptions markerOptions = new MarkerOptions()
                .zIndex(1.0f)
                .position(centerLatlng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.current_location)));
        // Not clickable, so taps on it reach the map and marker handlers without opening anything.
        Marker marker = aMap.addMarker(markerOptions);
        marker.setClickable(false);
        marker.setObject(this);
    }

    /**
     * The map calls activate once setMyLocationEnabled(true) runs in initMap. The helper is
     * created only if none exists, so a repeated activate just swaps the listener. deactivate
     * stops and releases it.
     */
    private LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            locationListener = onLocationChangedListener;
            if (locationHelper == null) {
                locationHelper = new LocationHelper();
                locationHelper.setCallback(locationCallback, null);
                locationHelper.startLocation();
            }
        }

        @Override
        public void deactivate() {
            locationListener = null;
            if (locationHelper != null) {
                locationHelper.stopLocation();
                locationHelper.setCallback(null, null);
                locationHelper.destroy();
                locationHelper = null;
            }
        }
    };

    /**
     * Results are ignored once deactivate has cleared locationListener. Success is judged by the
     * result's own error code, not the errorCode argument; a nonzero code shows a toast instead of
     * moving the location dot.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocated(final int errorCode, AMapLocation result) {
            LogUtils.i(TAG, "result " + result);
            if (locationListener != null && result != null) {
                if (result.getErrorCode() == 0) {
                    locationListener.onLocationChanged(result);
                } else {
                    ToastUtils.show(MapExploreActivity.this, R.string.locating_failed, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onLocationStopped(int errorCode, AMapLocation result) {

        }
    };

    private View.OnClickListener locateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveMapToAoi(false, true);
        }
    };

    /**
     * subZoneShown is set before the animation runs, so checks made during the 150 ms slide
     * already see the target state. Example: parent height 1920 and origin 1500 gives 1920 to 1500
     * when showing and 1500 to 1920 when hiding.
     */
    private void animateSubZone(boolean upwards) {
        subZoneShown = upwards;
        ValueAnimator valueAnimator;
        if (upwards) {
            valueAnimator = ValueAnimator.ofFloat(mapFrameLayout.getHeight(), subZoneOriginY);
        } else {
            valueAnimator = ValueAnimator.ofFloat(subZoneOriginY, mapFrameLayout.getHeight());
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aoiSubZone.setY((Float)animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(150);
        valueAnimator.start();
    }

    /**
     * Starts at -1 so the first zoom compared never matches.
     */
    private float lastZoom = -1;
    private AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The panel is hidden as soon as the camera starts to move.
            hideSubZone();
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Both camera targets are projected to screen pixels. If they are less than one screen
            // width apart, no request is sent and only a zoom change redraws the post views.
            // Example: with a 1080 px width, a 600 px pan is ignored and a 1200 px pan sends a new
            // request.
            if (lastCameraPosition != null) {
                Projection projection = aMap.getProjection();
                Point lastPoint = projection.toScreenLocation(cameraPosition.target);
                Point currentPoint = projection.toScreenLocation(lastCameraPosition.target);
                if (pixelDistance(lastPoint, currentPoint) < DisplayUtils.getScreenWidthPx()) {
                    //距离很短, 只处理缩放等级变化, 其他情况下不重新请求数据
                    if (cameraPosition.zoom != lastZoom) {
                        lastZoom = cameraPosition.zoom;
                        postManager.resetPostViews();
                        return;
                    }
                    return;
                }
            }
            // Reached on the first finish, or after a long pan; only here does the request origin
            // move.
            lastCameraPosition = cameraPosition;
            lastZoom = cameraPosition.zoom;
            //distance from the screen origin to the center, passed as the radius
            int radius = MapUtils.getZeroToCenterInScreen(aMap, cameraPosition.target);
            presenter.nearByPost(cameraPosition.target.longitude, cameraPosition.target.latitude, radius, initialLoad);
            // Every later request is marked as not the initial load.
            initialLoad = false;
        }
    };

    /**
     * Straight-line distance in pixels; for example (0,0) and (3,4) gives 5.
     */
    private double pixelDistance(Point p1, Point p2) {
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * Callbacks the presenter invokes with results; each one renders into the overlay managers,
     * the lists or the panel.
     */
    private MapExploreView exploreView = new MapExploreView() {

        @Override
        public void showNearPost(List<PostLocationBean> posts) {
            postManager.showPost(posts);
        }

        @Override
        public void showPostDetail(FeedPostBean post) {
            showMediaDetailView(post, null, 0, false);
        }

        @Override
        public void showAoiFoot(List<AoiBean> aois) {
            aoiOverlayManager.showAoiFoot(aois);
        }

        @Override
        public void addAoiFoot(List<FollowAoiBean> aois) {
            // A null or empty result leaves the footprint list empty.
            footprintAois.clear();
            if (null != aois && !aois.isEmpty()) {
                footprintAois.addAll(aois);
            }
        }

        // Shows the outcome as a toast and marks the AOI followed only on success. Loading is
        // cleared in both cases, so the buttons are enabled again.
        @Override
        public void onFollowAoiResponse(String aoiId, boolean success) {
            ToastUtils.show(MapExploreActivity.this, success ? R.string.subscribe_success : R.string.subscribe_failed, Toast.LENGTH_SHORT);
            if (success) {
                updateFollowState(aoiId, true);
            }
            setFollowLoading(false);
        }

        @Override
        public void onDisFollowAoiResponse(String aoiId, boolean success) {
            // The mirror of onFollowAoiResponse: the flag is cleared only on success, and loading
            // ends either way.
            ToastUtils.show(MapExploreActivity.this, success ? R.string.cancel_subscribe_success : R.string.cancel_subscribe_failed, Toast.LENGTH_SHORT);
            if (success) {
                updateFollowState(aoiId, false);
            }
            setFollowLoading(false);
        }


        @Override
        public void updateAoiFollow(List<FollowAoiBean> aois, boolean first) {
            LogUtils.i(TAG, "updateAoiFollow " + (aois == null ? 0 : aois.size()));
            // A first page replaces the list; later pages append to it.
            if (first) {
                followedAois.clear();
            }
            // A null or empty page stops further load-more and returns without a redraw.
            if (aois == null || aois.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
                refreshLayout.finishLoadmore();
                return;
            }
            followedAois.addAll(aois);
            aoiAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadmore();
        }
    };

    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A result of 0 means the marker has no post, as with the location marker. Returning
            // true in every case keeps the map's default marker handling from running.
            long postId = postManager.getPostIdByMarkerId(marker.getId());
            if (postId == 0) {
                return true;
            }
            postManager.changeMarkerState(marker.getId(), true);
            return true;
        }
    };

    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // The overlay manager reports whether the tap hit an AOI; a hit comes back through
            // aoiClickListener. A miss hides the panel and clears the selection.
            boolean matched = aoiOverlayManager.onMapClick(latLng);
            if (!matched) {
                hideSubZone();
                selectedAoi = null;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel and subscribe cases act only while an AOI is selected, so a tap after a
            // miss on the map does nothing.
            switch (v.getId()) {
                case R.id.ame_aoi_manager:
                    mapFrameLayout.bounceUpLayout();
                    break;
                case R.id.ame_back:
                    onBackPressed();
                    break;
                case R.id.ame_aoi_sub_zone:
                    if (null != selectedAoi) {
                        RBActivityLauncherUtils.enterAoiFeed(MapExploreActivity.this, selectedAoi.getAoiId(),
                                selectedAoi.getAoiName(), selectedAoi.getCity(), true, false);
                    }
                    break;
                case R.id.ame_aoi_subscribe:
                    if (null != selectedAoi) {
                        String aoiId = selectedAoi.getAoiId();
                        toggleFollowById(aoiId);
                    }
                    break;
            }
        }
    };

    private AoiAreaManager.AoiClickListener aoiClickListener = new AoiAreaManager.AoiClickListener() {
        @Override
        public void onAoiClick(AoiBean aoi) {
            // Shows the panel only if it is hidden, so tapping another AOI while it is open just
            // refreshes its text. The button state is read from followedAois alone.
            String aoiName = StringUtils.combineCityAndAoiName(aoi.getCity(), aoi.getAoiName());
            aoiNameView.setText(aoiName);
            selectedAoi = aoi;
            if (!subZoneShown) {
                animateSubZone(true);
            }
            updateSubscribeButton(subscribeButton, isAoiFollowed(selectedAoi.getAoiId()));
        }
    };

    private OnBackClickListener mapBackListener = new OnBackClickListener() {
        @Override
        public void onBackClick() {
            mapFrameLayout.onBackPressed();
        }
    };

    /**
     * These callbacks only log; bounceMiddleView does nothing.
     */
    private MiddleViewCallback mapViewsOperateCallback = new MiddleViewCallback() {
        @Override
        public void bounceMiddleView() {}

        @Override
        public void retractUpLayout() {
            LogUtils.i(TAG, "retractUpView");
        }

        @Override
        public void retractMiddleView() {
            LogUtils.i(TAG, "retractMiddleView");
        }
    };

    /**
     * Searches followedAois first and then footprintAois, and returns the first match or null.
     * This lets an AOI seen only as a footprint be followed through the same path.
     */
    private FollowAoiBean findFollowedAoi(String aoiId) {
        FollowAoiBean aoi = null;
        for (int i = 0; i < followedAois.size(); i++) {
            FollowAoiBean followAoi = followedAois.get(i);
            if (followAoi.getAoiId().equals(aoiId)) {
                aoi = followAoi;
                break;
            }
        }
        if (null == aoi) {
            for (int i = 0; i < footprintAois.size(); i++) {
                FollowAoiBean footAoi = footprintAois.get(i);
                if (footAoi.getAoiId().equals(aoiId)) {
                    return footAoi;
                }
            }
        }
        return aoi;
    }

    /**
     * Returns whether it started a hide, so onBackPressed can use it to consume the back press.
     */
    private boolean hideSubZone() {
        if (subZoneShown) {
            animateSubZone(false);
            return true;
        }
        return false;
    }

    /**
     * The media viewer is inflated without a parent and added last to the map frame layout, so it
     * sits above the map and panels. initAoiList must run before any presenter callback touches
     * aoiAdapter or refreshLayout.
     */
    private void initView() {
        locateButton = findViewById(R.id.ame_location);
        locateButton.setOnClickListener(locateClickListener);
        mapFrameLayout = findViewById(R.id.ame_main);
        mapFrameLayout.setViewID(R.id.ame_mapview, -1, R.id.ame_aoi_state);
        mapFrameLayout.setMapViewsOperateCallback(mapViewsOperateCallback);
        initAoiList();
        backButton = findViewById(R.id.ame_back);
        aoiManagerButton = findViewById(R.id.ame_aoi_manager);
        aoiManagerButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        mediaPagerContainer = (FeedMediaPagerContainer) View.inflate(this, R.layout.feed_media_pager, null);
        mediaPagerContainer.setMediaActionCallback(new FeedMediaPagerContainer.MediaActionCallback() {
            @Override
            public void onPageSelected(int position, int pageCount, long feedsItemId) {

            }

            @Override
            public boolean isLoadMoreFinished() {
                return false;
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onClose(float appearRatio) {
                // The appear ratio tells the hide animation where to start.
                hideMediaDetailView(appearRatio);
            }

            @Override
            public void onClosed() {

            }

            @Override
            public View getViewFor(int mediaIndex, long feedItemId) {
                return null;
            }
        });
        mapFrameLayout.addView(mediaPagerContainer);

        initSubZoneViews();
    }

    private void initSubZoneViews() {
        aoiSubZone = findViewById(R.id.ame_aoi_sub_zone);
        aoiNameView = findViewById(R.id.ame_aoiname);
        subscribeButton = findViewById(R.id.ame_aoi_subscribe);
        // Deferred until after layout, so that getY returns the panel's laid-out position and the
        // parent's height is known. The panel then starts hidden below the bottom edge.
        aoiSubZone.post(new Runnable() {
            @Override
            public void run() {
                subZoneOriginY = aoiSubZone.getY();
                aoiSubZone.setY(mapFrameLayout.getHeight());
            }
        });
        aoiSubZone.setOnClickListener(clickListener);
        subscribeButton.setOnClickListener(clickListener);
    }

    private void initAoiList() {
        initRefreshLayout();
        aoiListView = findViewById(R.id.aoi_list);
        aoiAdapter = new AoiListAdapter();
        aoiListView.setAdapter(aoiAdapter);
        // Item clicks open the AOI feed. Taps on the row's follow button are handled by the
        // adapter's own listener.
        aoiListView.setOnItemClickListener((parent, view, position, id) -> {
            FollowAoiBean aoiBean = (FollowAoiBean) aoiAdapter.getItem(position);
            RBActivityLauncherUtils.enterAoiFeed(MapExploreActivity.this, aoiBean.getAoiId(),
                    aoiBean.getAoiName(), aoiBean.getCity(), true, false);
        });
    }

    private void initMap() {
        // The map and its settings are fetched only once, even if initMap runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        aMap.setLocationSource(locationSource);
        aMap.setMyLocationStyle(MapUtils.createLocationStyle(6, 1000, false));
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
        AMapManager.getInstance(this.getApplicationContext());
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setLogoBottomMargin(DisplayUtils.dp2px(-20));
        // Registers the camera, marker and map-click handlers that drive the whole flow of data on
        // this screen.
        aMap.setOnCameraChangeListener(cameraChangeListener);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnMapClickListener(mapClickListener);
    }

    /**
     * Pull-to-refresh is off, so only load-more is active; each load-more asks for the next page
     * with first set to false.
     */
    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout) findViewById(R.id.ame_refresh_layout);
        refreshLayout.setLoadmoreFinished(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                presenter.userAoiFollow(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
    }

    /**
     * Checks followedAois only and returns the first match's flag. An AOI absent from it,
     * including one known only as a footprint, reads as not followed.
     */
    private boolean isAoiFollowed(String aoiId) {
        boolean isFollow = false;
        for (int i = 0; i < followedAois.size(); i++) {
            FollowAoiBean followAoiBean = followedAois.get(i);
            if (followAoiBean.getAoiId().equals(aoiId)) {
                isFollow = followAoiBean.isFollow();
                break;
            }
        }
        return isFollow;
    }

    /**
     * Does nothing until both the current and the located AOI are known. When they match, it
     * centres on the user's chosen point or else the located coordinates. When they differ, it
     * uses the chosen point with the current AOI's size, or else the current AOI itself.
     */
    private void moveMapToAoi(boolean showLocation, boolean animate) {
        AMapManager mapManager = AMapManager.getInstance();
        AoiBean currentAoi = mapManager.getCurrentAoi();
        AoiBean locatedAoi = mapManager.getLocatedAoi();
        if (currentAoi == null || locatedAoi == null) {
            return;
        }
        LatLng latLng = null;
        if (AMapManager.getAoiKey(locatedAoi).equals(AMapManager.getAoiKey(currentAoi))) {
            //当前定位aoi和当前所在aoi相同
            latLng = mapManager.getUserSelectedLatlng();
            if (latLng == null) {
                latLng = new LatLng(mapManager.getLocatedLatitude(), mapManager.getLocatedLongitude());
            }
            // Radius of a circle with the AOI's area: area 31416 gives about 100 in the area's
            // length unit, which sets the zoom.
            double radius = Math.sqrt(locatedAoi.getArea() / Math.PI);
            MapUtils.resetMapZoom(aMap, radius, latLng, animate);
        } else {
            //当前定位aoi和当前所在aoi不同
            // 看用户是否手动选择过位置
            latLng = mapManager.getUserSelectedLatlng();
            if (latLng != null) {
                double radius = Math.sqrt(currentAoi.getArea() / Math.PI);
                MapUtils.resetMapZoom(aMap, radius, latLng, animate);
            } else {
                latLng = new LatLng(currentAoi.getLatitude(), currentAoi.getLongitude());
                MapUtils.resetMapZoom(aMap, currentAoi, animate);
            }
        }
        if (showLocation) {
            //显示位置点
            showLocationMarker(latLng);
        }
    }

    /**
     * A null AOI, one found in neither list, sends nothing. Loading starts only after the request
     * is sent, so both button kinds stay disabled until the matching response.
     */
    private void toggleFollow(FollowAoiBean aoi) {
        if (null == aoi) {
            return;
        }
        if (aoi.isFollow()) {
            presenter.cancelFollowAoi(aoi.getAoiId());
        } else {
            presenter.followAoi(aoi.getAoiId());
        }
        setFollowLoading(true);
    }

    private void toggleFollowById(String aoiId) {
        FollowAoiBean aoi = findFollowedAoi(aoiId);
        toggleFollow(aoi);
    }

    /**
     * Changes the flag on the shared bean, so a row for that AOI changes too. A newly followed AOI
     * not yet listed is inserted at the top, and an unfollowed one stays in the list with its flag
     * off. The panel button changes only if this AOI is the selected one.
     */
    private void updateFollowState(String aoiId, boolean followed) {
        FollowAoiBean aoi = findFollowedAoi(aoiId);
        if (null == aoi) {
            return;
        }
        aoi.setFollow(followed);
        if (!followedAois.contains(aoi)) {//如果订阅列表中没有添加, 则添加
            followedAois.add(0, aoi);
        }
        if (null != selectedAoi && aoiId.equals(selectedAoi.getAoiId())) {
            updateSubscribeButton(subscribeButton, followed);
        }
    }

    /**
     * Shared by the panel button and every list row. Text colour is skipped while the activity is
     * finishing.
     */
    private void updateSubscribeButton(TextView subscribeButton, boolean isFollow) {
        if (isFollow) {
            subscribeButton.setBackgroundResource(R.drawable.shape_map_aoi_cancel_follow);
            subscribeButton.setText(R.string.subscribed);
            if (!isFinishing()) {
                subscribeButton.setTextColor(
                        ContextCompat.getColor(MapExploreActivity.this, R.color.main_feed_title_local_origin_color));
            }
        } else {
            subscribeButton.setBackgroundResource(R.drawable.shape_map_aoi_subscribe);
            subscribeButton.setText(R.string.subscribe);
            if (!isFinishing()) {
                subscribeButton.setTextColor(
                        ContextCompat.getColor(MapExploreActivity.this, R.color.main_feed_title_local_target_color));
            }
        }
    }

    /**
     * Disables the panel button and, through a full adapter redraw, every row's follow button.
     */
    private void setFollowLoading(boolean loading) {
        subscribeButton.setEnabled(!loading);
        aoiAdapter.waitingForResponse(loading);
    }

    /**
     * Records the tap, then opens location selection for a result with request code 0.
     */
    public void gotoLocationSelectActivity(View view) {
        AnalyticsTracker.onUTPageClick("Page_LANLanExplore", "change_position");
        RBActivityLauncherUtils.enterLocationSelectActivityForResult(this, 0, false);
    }

    /**
     * The flag is cleared at once, but full screen is left only after the hide animation finishes.
     */
    public void hideMediaDetailView(float appearRatio) {
        mediaDetailShown = false;
        Runnable runnable = () -> setFullScreen(false);
        mediaPagerContainer.animateHideThenExecute(appearRatio, runnable);
    }

    /**
     * Delivered on the main thread; re-centres the map and redraws the location marker without
     * animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiChanged(AoiChangedEvents event) {
        moveMapToAoi(true, false);
    }

    @Override
    public void onBackPressed() {
        // While the viewer is open, it gets the back press first; if it does not consume it, the
        // viewer is hidden from fully shown.
        if (mediaDetailShown) {
            if (!mediaPagerContainer.onBackPressed()) {
                hideMediaDetailView(1);
            }
        } else {
            if (mapFrameLayout.onBackPressed())
                return;
            if (hideSubZone()) {
                return;
            }
            finish();
        }
    }

    /**
     * mapView.onCreate must run before initMap, because initMap calls getMap. The two overlay
     * managers are built after it, since they take aMap. The first page of followed AOIs and the
     * footprints are then requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_explore);
        setWhiteStatusBar();
        presenter = new MapExplorePresenterImpl();
        presenter.setMapExploreView(exploreView);
        mapView = findViewById(R.id.ame_mapview);
        selectLocationButton = findViewById(R.id.bt_select_location);
        mapView.onCreate(savedInstanceState);
        initMap();
        initView();
        postManager = new PostMarkerOverlay(aMap, this);
        aoiOverlayManager = new AoiAreaManager(aMap, aoiClickListener);
        presenter.userAoiFollow(false);
        presenter.userAoiFootPrint();
    }

    @Override
    protected void onDestroy() {
        // Releases the helper the same way deactivate does, in case the map never deactivated it.
        mapView.onDestroy();
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper.setCallback(null, null);
            locationHelper.destroy();
            locationHelper = null;
        }
        presenter.cancel();
        mediaPagerContainer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only stops locating and keeps the helper; onResume does not restart it directly.
        if (locationHelper != null && locationHelper.isLocating()) {
            locationHelper.stopLocation();
        }
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Re-centres the map and redraws the location marker on every resume, not only the first,
        // after a 200 ms delay.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveMapToAoi(true, false);
            }
        }, 200);
        AnalyticsTracker.updatePageName(this, "Page_LANLanExplore");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * A call while the viewer is open acts as a toggle: it hides the viewer and ignores the new
     * post. The post's media are shown from index 0 at full-screen size.
     */
    public void showMediaDetailView(FeedPostBean post, View thumb, int parentHorizontalPadding, boolean fade) {
        if (mediaDetailShown) {
            hideMediaDetailView(1.0f);
            return;
        }
        if (post == null) return;
        mediaDetailShown = true;
        FeedMediaBuilder builder = new FeedMediaBuilder(post);
        builder.setDetectIconClickListener(detectIconClickListener);
        mediaPagerContainer.show(builder.build(), 0, DisplayUtils.getScreenHeightPx(),
                DisplayUtils.getScreenWidthPx(), DisplayUtils.getScreenHeightPx(),
                parentHorizontalPadding, true);
        setFullScreen(true);
    }

    /**
     * Lists followedAois, each row with the AOI name and a follow button styled by
     * updateSubscribeButton.
     */
    private class AoiListAdapter extends BaseAdapter {

        /**
         * Mirrors the follow loading state; each redraw enables or disables every row's button
         * from it.
         */
        private boolean waiting;

        private View.OnClickListener itemClickListener = v -> {
            // The position comes from the tag set in getView, so it always matches the row's last
            // bind.
            int position = (int) v.getTag();
            toggleFollow(followedAois.get(position));
        };

        @Override
        public int getCount() {
            return followedAois.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position instead of throwing.
            if (position < followedAois.size()) {
                return followedAois.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AoiViewHolder aoiViewHolder;
            // A new row gets one shared button listener; recycled rows reuse the holder kept in
            // their tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(MapExploreActivity.this).inflate(R.layout.item_map_aoi_foot, parent, false);
                aoiViewHolder = new AoiViewHolder();
                aoiViewHolder.aoiNameView = convertView.findViewById(R.id.imaf_aoi_name);
                aoiViewHolder.followButton = convertView.findViewById(R.id.imaf_button);
                convertView.setTag(aoiViewHolder);
                aoiViewHolder.followButton.setOnClickListener(itemClickListener);
            } else {
                aoiViewHolder = (AoiViewHolder) convertView.getTag();
            }
            // Guards against a bind after the list has shrunk.
            if (position >= followedAois.size()) {
                return convertView;
            }
            updateSubscribeButton(aoiViewHolder.followButton, followedAois.get(position).isFollow());
            aoiViewHolder.followButton.setEnabled(!waiting);
            aoiViewHolder.followButton.setTag(position);
            FollowAoiBean aoi = followedAois.get(position);
            String aoiName = StringUtils.combineCityAndAoiName(aoi.getCity(), aoi.getAoiName());
            aoiViewHolder.aoiNameView.setText(aoiName);
            return convertView;
        }

        /**
         * Redraws every row so their buttons pick up the new state.
         */
        public void waitingForResponse(boolean waiting) {
            this.waiting = waiting;
            notifyDataSetChanged();
        }

        private class AoiViewHolder {
            TextView aoiNameView;
            TextView followButton;
        }
    }
}
