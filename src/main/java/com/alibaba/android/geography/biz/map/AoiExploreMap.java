/*
 * A texture map view that draws AOI markers, the user's location dot and a custom style, and
 * reports marker taps and blank-map taps to one AoiSelectListener. onFinishInflate must run first:
 * it fetches the AMap, applies UI settings and listeners, starts loading the style, and builds the
 * AoiMarkerManager that setInitLocation and setMergeInfo rely on. Each finished camera move that
 * changes zoom, or shifts the centre by at least half the screen width, stores the new camera and
 * asks MapRequest for merge info around the centre. Results come back through setMergeInfo into
 * the marker manager. Marker taps set targetLocation and recentre the map, while
 * resetMapToCurrentLocation clears it so locate falls back to the device fix from AMapManager.
 */
package com.alibaba.android.geography.biz.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.biz.map.listener.AoiMarkerInitListener;
import com.alibaba.android.geography.biz.map.listener.AoiSelectListener;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.map.model.AoiMarker;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.AoiMarkerManager;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 地图View
 */
public class AoiExploreMap extends TextureMapView {
    /**
     * Fetched once in initMap and null until onFinishInflate runs; setInitLocation and the style
     * callback check it before use.
     */
    private AMap aMap;
    private UiSettings uiSettings;
    private AoiMarkerManager aoiMarkerManager;
    private final String logTag = "AoiExploreMap";
    /**
     * Point the map recentres on: set by setInitLocation and by marker taps, and cleared by
     * resetMapToCurrentLocation so that locate uses the device fix instead.
     */
    private LatLng targetLocation = null;
    private double area = 0;
    private boolean inChina = true;
    /**
     * Distance handed to MapUtils.resetMapZoom by locate, and by zoomToLocation until a camera
     * move has been recorded.
     */
    private final int defaultZoomDistance = 600;
    /**
     * Starts at -1, below any real zoom, so the first finished move compares as a zoom-in.
     */
    private float lastZoom = -1;
    /**
     * Pixel threshold: a finished pan shorter than this at unchanged zoom sends no new merge
     * request.
     */
    private int halfScreenWidth;
    private AoiSelectListener aoiSelectListener;
    /**
     * Camera of the last move that triggered a merge request; while it is null, zoomToLocation
     * uses the default distance instead of a saved zoom.
     */
    private CameraPosition cameraPosition;

    public AoiExploreMap(Context context) {
        this(context, null);
    }

    public AoiExploreMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AoiExploreMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Computed once from the screen width, e.g. 1080 px gives 540.
        halfScreenWidth = SystemUtils.getScreenWidth(context) / 2;
    }

    /**
     * Receives the default marker from AoiMarkerManager and forwards it with both flags false,
     * whereas a real tap passes true and the marker's choice state; aggregate markers go to
     * onMarkerSelect with their AOI list.
     */
    private AoiMarkerInitListener aoiMarkerInitListener = new AoiMarkerInitListener() {
        @Override
        public void onDefaultAoiMarkerInit(AoiMapBean defaultAoiMarker) {
            if (defaultAoiMarker == null) return;
            if (aoiSelectListener == null) return;

            if ("agg".equals(defaultAoiMarker.getType())) {
                aoiSelectListener.onMarkerSelect(defaultAoiMarker.getAoiList(), false,false);
            } else {
                aoiSelectListener.onAoiSelect(defaultAoiMarker, false,false);
            }
        }
    };

    /**
     * 添加定位Marker
     */
    private void addLocationMarker(LatLng latLng) {
        // Removes the previous location dot, recognised by having this view as its tagged object,
        // so that repeated calls leave one dot.
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        if (mapScreenMarkers != null && !mapScreenMarkers.isEmpty()) {
            for (Marker marker : mapScreenMarkers) {
                if (marker.getObject() != null && (marker.getObject() == AoiExploreMap.this)) {
                    marker.remove();
                    marker.destroy();
                    break;
                }
            }
        }
        // The centred anchor puts the middle of the icon on the position.
        Marker marker = aMap.addMarker(new MarkerOptions()
                .zIndex(1)
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.current_location))));
        marker.setClickable(false);
        // The tag is what the removal loop above matches on; the dot is also made unclickable.
        marker.setObject(this);
    }

    /**
     * Euclidean pixel distance, e.g. (0,0) to (300,400) gives 500.
     */
    private double distanceBetween(Point p1, Point p2) {
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    public void refreshMergeInfo(List<FeedPostBean> feedPostBeans) {

    }

    /**
     * 加载地图样式
     */
    private void loadMapStyle() {
        // Copies the two style assets into a map folder under the user file dir on an io thread,
        // then applies them on the main thread; a null user dir yields null and no style is
        // applied.
        Observable.fromCallable(() -> {
            // Slot 0 holds the main style path and stays null if that copy fails; slot 1 holds the
            // extra style path.
            String[] paths = new String[2];
            File file = DownloadDirectories.getUserFileDir(RBApplication.getInstance());
            if (file == null) {
                return null;
            }
            file = new File(file.getAbsolutePath() + File.separator + "map");
            if (!file.exists()) {
                file.mkdirs();
            }

            String localPath = file.getAbsolutePath() + File.separator + "style.data";
            boolean result = RainbowFileUtil.copyAssetsFileToInternalStorage(RBApplication.getInstance(), localPath,
                    "map/style.data");
            if (result) {
                paths[0] = localPath;
            }

            String extraPath = file.getAbsolutePath() + File.separator + "style_extra.data";

            RainbowFileUtil.copyAssetsFileToInternalStorage(RBApplication.getInstance(), extraPath,
                    "map/style_extra.data");
            if (result) {
                paths[1] = extraPath;
            }
            return paths;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paths -> {
                    if (aMap == null) {
                        return;
                    }
                    if (paths != null) {
                        try {
                            String stylePath = paths[0];
                            String styleExtraPath = paths[1];
                            CustomMapStyleOptions mapStyle = new CustomMapStyleOptions()
                                    .setEnable(true)
                                    .setStyleDataPath(stylePath)
                                    .setStyleExtraPath(styleExtraPath);
                            // Errors from building or applying the style are printed, and the map
                            // keeps its current style.
                            aMap.setCustomMapStyle(mapStyle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * aMap and uiSettings are fetched only on the first call; the style load starts after aMap is
     * set because its callback applies the style to aMap.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = getMap();
            uiSettings = aMap.getUiSettings();
        }
        //地图样式
        loadMapStyle();

        aMap.setMyLocationStyle(MapUtils.createLocationStyle(6, 1000, false));
        aMap.setMyLocationEnabled(true);
        AMapManager.getInstance(RBApplication.getInstance());
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setLogoBottomMargin(DisplayUtils.dp2px(-20));
        aMap.setOnCameraChangeListener(cameraChangeListener);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnMapClickListener(mapClickListener);
    }

    /**
     * Until the first recorded camera move this uses the default distance; after that it keeps the
     * user's zoom and only moves the centre. Failures in MapUtils are printed and ignored.
     */
    private void zoomToLocation(LatLng latLng) {
        try {
            if (cameraPosition == null) { // 定位首次
                MapUtils.resetMapZoom(aMap, defaultZoomDistance, latLng, true); // 手动移动地图，使用定位的逻辑，但是dragly动画
            } else {
                MapUtils.resetMapZoomByZoom(aMap, cameraPosition.zoom, latLng, true); // 手动移动地图，保持原有的zoom且dragly动画
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses targetLocation when set, else the located coordinates from AMapManager; an invalid fix
     * only shows a toast and leaves the camera unchanged. addMarker also draws the location dot at
     * the chosen point.
     */
    private void locate(boolean addMarker, boolean animate) {
        LatLng location = targetLocation;
        if (location == null) {
            AMapManager mapManager = AMapManager.getInstance();
            location = new LatLng(mapManager.getLocatedLatitude(), mapManager.getLocatedLongitude());
            if (AMapManager.isInvalidLocation(location.longitude, location.latitude)) {
                ToastUtils.show(getContext(),getContext().getString(R.string.locating_failed),
                        Toast.LENGTH_LONG);
                return;
            }
            AoiBean locatedAoi = mapManager.getLocatedAoi();
            if (locatedAoi != null) {
                locatedAoi.getArea();
                AMapManager.isInChina(locatedAoi.getCountry());
            }
        }
        //移到地图中心
        MapUtils.resetMapZoom(aMap, defaultZoomDistance, location, animate);
        if (addMarker) {
            addLocationMarker(location);
        }
    }

    public void destroy() {
        onDestroy();
    }


    private AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LogUtils.i(logTag, "onCameraChangeFinish " + cameraPosition);
            // Both centres are compared in screen pixels. With halfScreenWidth 540, a 300 px pan
            // at the same zoom returns here with no analytics or request, and the stored camera is
            // not updated, so several small pans add up against the old centre.
            if (AoiExploreMap.this.cameraPosition != null) {
                Projection projection = aMap.getProjection();
                Point currentCenterScreenP = projection.toScreenLocation(cameraPosition.target);
                Point targetCenterScreenP = projection.toScreenLocation(AoiExploreMap.this.cameraPosition.target);
                // 在屏幕内移动了， 而没有缩放
                double distance = distanceBetween(currentCenterScreenP, targetCenterScreenP);
                LogUtils.i(logTag, "distance " + distance + ", " + halfScreenWidth);
                if (distance < halfScreenWidth && Float.compare(cameraPosition.zoom, lastZoom) == 0)
                    return;
            }

            // 地图事件
            if (Float.compare(lastZoom, cameraPosition.zoom) > 0) {
                AnalyticsTracker.onUTPageClick("Page_MapExplore", "ZoomOut");
            } else if (Float.compare(lastZoom, cameraPosition.zoom) < 0) {
                AnalyticsTracker.onUTPageClick("Page_MapExplore", "ZoomIn");
            } else {
                // 只能移动
                AnalyticsTracker.onUTPageClick("Page_MapExplore", "Move");
            }

            // Stored before the request so the next finished move is measured from this centre and
            // zoom.
            AoiExploreMap.this.cameraPosition = cameraPosition;
            lastZoom = cameraPosition.zoom;
            // Sent with the truncated zoom, e.g. 15.7 is sent as scale 15.
            int distance = MapUtils.getZeroToCenterInScreen(aMap, cameraPosition.target);
            LatLng latLng = cameraPosition.target;
            MapRequest.requestMergeInfo(latLng.latitude,
                    latLng.longitude, distance, (int) cameraPosition.zoom);

        }
    };

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }


    /**
     * marker点击事件
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Every path returns true, telling AMap the tap was handled, including taps on markers
            // the manager does not know.
            AoiMarker aoiMarker = aoiMarkerManager.getAoiMarker(marker);
            if (aoiMarker == null) return true;
            AoiMapBean result = aoiMarker.getBean();
            if (result == null) return true;
            // Read before changeAoiMarkerState, so the listener gets the state from before this
            // tap.
            boolean choice = aoiMarker.isChoice();

            // 地图事件
            if ("agg".equals(result.getType())) { // 聚合点
                if (aoiSelectListener != null) {
                    aoiSelectListener.onMarkerSelect(result.getAoiList(), true, choice);
                    AnalyticsTracker.onUTPageClick("Page_MapExplore", "MultiAOISelected");
                }
            } else { // 小AOI
                if (aoiSelectListener != null) {
                    aoiSelectListener.onAoiSelect(result, true, choice);
                    AnalyticsTracker.onUTPageClick("Page_MapExplore", "SingleAOISelected");
                }
            }

            // 修改点状态
            aoiMarkerManager.changeAoiMarkerState(aoiMarker);

            // 移动地图
            final LatLng latLng = new LatLng(result.getLat(), result.getLng());

            // Recentring is posted 100 ms later, and the point is kept in targetLocation so
            // moveToCentrePoint can return to it.
            postDelayed(() -> {
                try {
                    targetLocation = latLng;
                    zoomToLocation(latLng);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 100);
            return true;
        }

    };

    /**
     * 地图点击事件
     */
    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // A blank-map tap clears the chosen marker and tells the listener; analytics are
            // logged even without a listener.
            if (aoiMarkerManager != null) {
                aoiMarkerManager.clearChoiceMarker();
            }
            if (aoiSelectListener != null) {
                aoiSelectListener.onSpaceClick();
            }
            // 地图事件
            AnalyticsTracker.onUTPageClick("Page_MapExplore", "AOIUnselected");
        }
    };

    /**
     * Handed out by getLocationOnClickListener so that an outside button can recentre on the
     * device.
     */
    private OnClickListener locationClickListener = view -> resetMapToCurrentLocation();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initMap must come first because the manager is built with the aMap it fetches.
        initMap();
        aoiMarkerManager = new AoiMarkerManager(aMap, getContext());
        aoiMarkerManager.setMarkerListener(aoiMarkerInitListener);
    }

    /**
     * 在地图上动画移动到中心点
     */
    public void moveToCentrePoint() {
        // Does nothing until setInitLocation or a marker tap has set a target.
        if (targetLocation != null)
            zoomToLocation(targetLocation);
    }

    /**
     * 初始化定位点
     */
    public void setInitLocation(AoiBean aoiBean) {
        // Before inflation aMap is null, so the first locate is skipped; otherwise the dot is
        // placed at the AOI centre without animation.
        if (aoiBean == null) {
            return;
        }

        // 开始定位
        targetLocation = new LatLng(aoiBean.getLatitude(), aoiBean.getLongitude());
        area = aoiBean.getArea();
        inChina = AMapManager.isInChina(aoiBean.getCountry());
        if (aMap != null) { // 定位
            locate(true, false); // 不动画
        }
        if (aoiMarkerManager != null) {
            aoiMarkerManager.setInitAoiBean(aoiBean);
        }
    }

    /**
     * 设置地图点击监听器
     *
     * @param aoiSelectListener
     */
    public void setMapClickListener(AoiSelectListener aoiSelectListener) {
        this.aoiSelectListener = aoiSelectListener;
    }

    public OnClickListener getLocationOnClickListener() {
        return locationClickListener;
    }

    /**
     * 手动重置
     */
    public void resetMapToCurrentLocation() {
        // Clearing the target first makes locate use the device fix; the camera animates and no
        // new dot is added.
        targetLocation = null;
        locate(false, true);
    }

    public void setMergeInfo(List<AoiMapBean> aoiMapInfo) {
        // Ignored until onFinishInflate has built the marker manager.
        if (aoiMarkerManager != null) {
            aoiMarkerManager.showAoiList(aoiMapInfo);
        }
    }
}
