/*
 * Lets the user pick a nearby point of interest (POI) and an enclosing area (AOI) on an AMap map,
 * then returns the choice to the caller as Serializable extras. The start state comes from the
 * launching intent and from AMapManager's cached current AOI and position. From there, camera
 * moves, map POI taps, list taps and results from the POI search screen all change selectedPoi and
 * selectedAoi. Each change is followed by a refresh of the list and of the title text. Reverse
 * geocoding of the map center or the chosen POI rebuilds the AOI rows, and PoiSelectPresenter
 * supplies the POI rows, either replacing them or appending to them.
 */
package com.alibaba.android.geography.biz.explore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.LocationCallback;
import com.alibaba.android.map.ReGeoCallback;
import com.alibaba.android.map.ReGeocodeListCallback;
import com.alibaba.android.geography.biz.explore.fence.PoiSelectPresenter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoListVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.poisearch.PoiSearch;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map's camera, marker and click listener, as its location callback, and as the view
 * that PoiSelectPresenter reports into. The list shows AOI rows first and POI rows after them.
 */
@Route(path = "/rainbow/map/select_poi")
public class PoiSelectActivity extends TopBarActivity implements AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, LocationCallback, PoiSelectPresenter.PoiSelectView {
    public static final int REQUEST_POI_SEARCH = 10;
    /**
     * The same keys are read from the launching intent and from the POI search result, and are
     * written into the result of this screen.
     */
    public static final String POI_KEY = "poi";
    public static final String AOI_KEY = "aoi";
    public static final String UPPER_AOI_KEY = "upper_aoi";

    private static final String TAG = "PoiSelectActivity";
    /**
     * Compared by exact string match in isCategoryCode.
     */
    private static final String[] CATEGORY_CODES = {"190101", "190102", "190103", "190104", "190105", "190106"};

    private TextureMapView mapView;
    private AMap map;
    private UiSettings uiSettings;
    private LocationSource.OnLocationChangedListener locationListener;
    private LocationHelper locationClient;
    private PoiSelectPresenter nearbyPoiLoader;
    private ListView nearbyFencesList;
    private CameraPosition cameraPosition;
    private PoiBean selectedPoi;
    private AoiBean locatedAoi;
    private AMapManager aoiLocator;
    /**
     * Reference point for the 2000 m reach check on camera moves and map POI taps. It is also
     * where the location marker is drawn and the origin for nearby POI requests.
     */
    private LatLng centerLatLng;
    private TextView confirmButton;
    private RefreshLayout refreshLayout;

    private View retryView;
    private AoiBean selectedAoi;
    private TextView aoiNameView;
    private Marker locationMarker;
    private AoiBean upperAoi;
    private List<PoiBean> nearbyPois = new ArrayList<>();
    private FenceAdapter adapter = new FenceAdapter();
    /**
     * When true, the next finished camera move is ignored once instead of reloading. It starts
     * true, so the first settle after setup does not wipe the state built in onCreate.
     */
    private boolean skipNextCameraMove = true;

    /**
     * AOI rows shown above the POI rows. Upper-level entries go at the front and min-level entries
     * after them.
     */
    private List<AoiBean> aoiList = new ArrayList<>();

    /**
     * Runs after a user-driven camera move. With dev mode off, a target 2500 m from centerLatLng
     * shows a toast, disables confirm and stops. A target 1500 m away enables confirm,
     * reverse-geocodes the target and reloads nearby POIs. The selected POI is then cleared
     * because it no longer matches the new center.
     */
    private void onMapCenterChanged() {
        float distance = AMapUtils.calculateLineDistance(cameraPosition.target, centerLatLng);
        if (!PreferenceUtils.getInstance().isDevMode(false) && distance > 2000) {
            ToastUtils.show(getApplicationContext(), R.string.out_of_distance_alert, Toast.LENGTH_SHORT);
            confirmButton.setEnabled(false);
            return;
        } else {
            confirmButton.setEnabled(true);
        }
        if (cameraPosition != null && cameraPosition.target != null) {
            reGeocode(cameraPosition.target.latitude, cameraPosition.target.longitude);
            nearbyPoiLoader.requestNearbyPois(cameraPosition.target.longitude, cameraPosition.target.latitude);
        }
        selectedPoi = null;
        updateAoiNameText();
    }

    /**
     * A map POI tap is ignored while this is true.
     */
    boolean poiClickPending = false;

    private void openPoiSearch() {
        // Passes the current center and both AOIs so the search screen can scope its results. The
        // answer arrives in onActivityResult under REQUEST_POI_SEARCH.
        RBActivityLauncherUtils.enterPoiSearchActivityForResult(this, REQUEST_POI_SEARCH, centerLatLng.longitude, centerLatLng.latitude, upperAoi, locatedAoi);
    }

    /**
     * Called through initTitleBar before setContentView. It creates the confirm button that
     * onMapCenterChanged enables and disables. The button gets no id, so onButtonClicked matches
     * it by reference.
     */
    private View[] createMenuButtons() {
        confirmButton = new TextView(this);
        confirmButton.setText(R.string.sure);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        confirmButton.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_ok_button_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dp2px(15);
        confirmButton.setLayoutParams(params);
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setOnClickListener(this::onButtonClicked);
        return new View[]{confirmButton};
    }

    /**
     * Cancels when nothing is selected. Otherwise it returns RESULT_OK with only the extras that
     * are non-null, so a caller may get a POI, an AOI or both.
     */
    private void finishWithResult() {
        if (selectedPoi == null && selectedAoi == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            if (selectedPoi != null) {
                intent.putExtra(POI_KEY, selectedPoi);
            }
            if (selectedAoi != null) {
                intent.putExtra(AOI_KEY, selectedAoi);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Returns true only for one of the six codes. A null code returns false, because equals(null)
     * is false.
     */
    final boolean isCategoryCode(String code) {
        for (String categoryCode : CATEGORY_CODES) {
            if (categoryCode.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by POI id and returns the first index in nearbyPois, or -1. The index is into
     * nearbyPois only, not into the adapter positions, which are offset by aoiList.
     */
    private int indexOfPoi(PoiBean poiBean) {
        for (int i = 0; i < nearbyPois.size(); i++) {
            if (nearbyPois.get(i).getPoiId().equals(poiBean.getPoiId())) {
                return i;
            }
        }
        return -1;
    }

    private void setupListViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.psa_refresh_layout);
        refreshLayout.setLoadmoreFinished(false);
        // Load-more pages are appended through onNearbyPoisLoaded with append set.
        refreshLayout.setOnLoadmoreListener(refreshlayout -> nearbyPoiLoader.loadMoreNearbyPois());
        nearbyFencesList = findViewById(R.id.psa_nearby_fences);
        nearbyFencesList.setAdapter(adapter);
    }

    private void initMap(Bundle bundle) {
        mapView = findViewById(R.id.psa_mapview);
        // The map view must get onCreate before getMap is called on it.
        mapView.onCreate(bundle);

        if (map == null) {
            map = mapView.getMap();
            // Each tap starts an async lookup by POI id. PoiItemSearchListener receives the result
            // along with the tapped Poi. The pending flag drops further taps while it is set.
            map.setOnPOIClickListener(poi -> {
                if (poiClickPending) return;
                poiClickPending = true;
                final PoiSearch poiSearch = new PoiSearch(RBApplication.getInstance(), null);
                poiSearch.searchPOIIdAsyn(poi.getPoiId());
                poiSearch.setOnPoiSearchListener(new PoiItemSearchListener(PoiSelectActivity.this, poi));
            });
            uiSettings = map.getUiSettings();
        }
        // AMap calls activate when my-location is enabled below. That call creates a single
        // LocationHelper, which reports fixes to onLocated and reverse-geocode results to
        // reGeoSearchCallback. deactivate releases it in the same order as onDestroy.
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                locationListener = onLocationChangedListener;
                if (locationClient == null) {
                    locationClient = new LocationHelper();
                    locationClient.setCallback(PoiSelectActivity.this, reGeoSearchCallback);
                    locationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                locationListener = null;
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.setCallback(null, null);
                    locationClient.destroy();
                    locationClient = null;
                }
            }
        });
        map.setMyLocationStyle(MapUtils.createLocationStyle(2, 1000L, false));
        map.setMyLocationEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setLogoBottomMargin(DisplayUtils.dp2px(-20));
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        // Frames the map without animation: first on an AOI passed in, otherwise on the one
        // located by AMapManager.
        if (selectedAoi != null) {
            zoomToAoi(selectedAoi, false);
        } else if (locatedAoi != null) {
            zoomToAoi(locatedAoi, false);
        }
        LatLng center = new LatLng(centerLatLng.latitude, centerLatLng.longitude);
        // Any old marker is removed and destroyed before a new one is added, so re-running setup
        // leaves one location marker.
        if (locationMarker != null && !locationMarker.isRemoved()) {
            locationMarker.remove();
            locationMarker.destroy();
        }
        locationMarker = map.addMarker(new MarkerOptions()
                .position(center)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.current_location))));
        // The first POI page is requested with a 2000 radius, matching the reach limit used
        // elsewhere.
        nearbyPoiLoader.requestNearbyPois(centerLatLng.longitude, centerLatLng.latitude, 2000);
    }

    private void initTitleBar() {
        setTitle(R.string.select_location);
        addMenuItem(createMenuButtons());
    }

    /**
     * Tapping the POI that is already selected deselects it without moving the map. Any other POI
     * is selected, and the camera moves there with the next camera reload skipped.
     */
    private void onNearbyItemClicked(int position) {
        if (position < 0 || position >= nearbyPois.size()) {
            return;
        }
        PoiBean poi = nearbyPois.get(position);
        boolean clickTheSelected = selectedPoi != null && AMapManager.isSamePoi(poi, selectedPoi);
        if (clickTheSelected) {
            selectedPoi = null;
            adapter.notifyDataSetChanged();
            updateAoiNameText();
        } else {
            applySelectedPoi(poi, position, true, false, true);
        }

    }

    /**
     * A map POI beyond 2000 m of centerLatLng is refused unless dev mode is on. The new bean
     * stores loc as {longitude, latitude}, the order applySelectedPoi reads back. A POI not yet
     * listed is put at the top of nearbyPois.
     */
    final void selectMapPoi(Poi poi) {
        boolean devMode = PreferenceUtils.getInstance().isDevMode(false);
        float distance = AMapUtils.calculateLineDistance(centerLatLng, poi.getCoordinate());
        if (!devMode && distance > 2000) {
            ToastUtils.show(getApplicationContext(), R.string.out_of_distance_alert, Toast.LENGTH_SHORT);
            return;
        }
        PoiBean poiBean = new PoiBean();
        poiBean.setPoiId(poi.getPoiId());
        poiBean.setPoiName(poi.getName());
        poiBean.setLoc(new Double[]{poi.getCoordinate().longitude, poi.getCoordinate().latitude});
        // Tapping the POI that is already selected does nothing.
        if (AMapManager.isSamePoi(poiBean, selectedPoi)) {
            return;
        }
        int pos = indexOfPoi(poiBean);
        if (pos < 0) {
            nearbyPois.add(0, poiBean);
        }
        applySelectedPoi(poiBean, pos, true, false, true);
    }

    /**
     * Stores the selection and redraws the check marks. When changecamera is set,
     * skipNextCameraMove takes isBottom so the animated move does not clear the POI just chosen.
     * It ends by reverse-geocoding the POI's location, loc[1] as latitude and loc[0] as longitude,
     * so the AOI rows follow the POI.
     */
    private void applySelectedPoi(PoiBean poi, int position, boolean isBottom, boolean animation, boolean changecamera) {
        selectedPoi = poi;
        adapter.notifyDataSetChanged();
        if (animation) {
            nearbyFencesList.smoothScrollToPosition(nearbyPois.indexOf(selectedPoi));
        }
        if (changecamera) {
            skipNextCameraMove = isBottom;
            CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(MapUtils.doubleToLatlng(poi.getLoc()));
            map.animateCamera(cameraUpdate);
        }
        if (selectedPoi != null) {
            reGeocode(selectedPoi.getLoc()[1], selectedPoi.getLoc()[0]);
        }
    }

    /**
     * Only RESULT_OK changes anything, and a cancel keeps the current selection. On OK the
     * selected POI is replaced, even by null, and moved to the top of the list. The AOI is
     * replaced only when the result carries one.
     */
    private void onPoiSearchResult(int i, Intent intent) {
        switch (i) {
            case Activity.RESULT_OK:
                PoiBean poiBean = null;
                AoiBean aoiBean = null;
                if (intent != null) {
                    poiBean = (PoiBean) intent.getSerializableExtra(POI_KEY);
                    aoiBean = (AoiBean) intent.getSerializableExtra(AOI_KEY);
                }
                selectedPoi = poiBean;
                putSelectedPoiFirst();
                if (aoiBean != null) {
                    selectedAoi = aoiBean;
                }
                if (selectedPoi != null) {
                    // Without this flag, the camera move would run onMapCenterChanged and drop the
                    // POI just returned.
                    skipNextCameraMove = true;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(MapUtils.doubleToLatlng(poiBean.getLoc()));
                    map.animateCamera(cameraUpdate);
                }
                updateAoiNameText();
                adapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_POI_SEARCH:
                onPoiSearchResult(resultCode, intent);
                break;
        }
    }

    public void onButtonClicked(View view) {
        // Checked before the id switch because the confirm button has no layout id.
        if (view == confirmButton) {
            finishWithResult();
            return;
        }
        switch (view.getId()) {
            case R.id.psa_search_poi:
                openPoiSearch();
                break;
            case R.id.ame_back:
                finish();
                break;
            case R.id.psa_locate_button:
                // Re-frames the map on the AOI AMapManager currently holds, with animation.
                AoiBean aoi = aoiLocator.getCurrentAoi();
                zoomToAoi(aoi, true);
                break;

        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The position is stored even when skipped, so a later onMapCenterChanged reads the latest
        // target.
        this.cameraPosition = cameraPosition;
        if (skipNextCameraMove) {
            skipNextCameraMove = false;
        } else {
            onMapCenterChanged();
        }
    }

    /**
     * Order matters. The title bar is set up before the layout and creates the confirm button. The
     * intent extras must be read before the fallbacks below are chosen. The presenter and
     * centerLatLng must exist before initMap, which requests POIs at that center.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        readIntentExtras();
        setContentView(R.layout.poi_select_activity);
        nearbyPoiLoader = new PoiSelectPresenter(this);
        aoiLocator = AMapManager.getInstance(getApplicationContext());

        locatedAoi = aoiLocator.getCurrentAoi();
        // With no AOI passed in, the located AOI is used and given AMapManager's AOI city, so the
        // title can show a city.
        if (selectedAoi == null) {
            selectedAoi = locatedAoi;
            if (selectedAoi != null) {
                selectedAoi.setCity(AMapManager.getInstance().getAoiCity());
            }
        }
        // A POI passed in centers the screen on its own location. Otherwise the center is the
        // manager's last known position.
        if (selectedPoi != null) {
            centerLatLng = new LatLng(selectedPoi.getLoc()[1], selectedPoi.getLoc()[0]);
        } else {
            centerLatLng = new LatLng(aoiLocator.getLatitude(), aoiLocator.getLongitude());
        }

        retryView = findViewById(R.id.psa_retry_text);
        aoiNameView = findViewById(R.id.psa_aoi_name);
        findViewById(R.id.psa_search_poi).setOnClickListener(this::onButtonClicked);
        setupListViews();
        initMap(savedInstanceState);
        updateAoiNameText();
    }

    @Override
    public void onDestroy() {
        // Tears the location client down the same way the LocationSource deactivate does, in case
        // that call never came.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.setCallback(null, null);
            locationClient.destroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocated(int i, AMapLocation aMapLocation) {
        if (locationListener == null || aMapLocation == null) {
            ToastUtils.show(getApplicationContext(), R.string.locating_failed, Toast.LENGTH_SHORT);
            return;
        }
        if (aMapLocation.getErrorCode() == 0) {
            locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            // A negative component in the current center is taken as no earlier position. For
            // example, a center of (-1, -1) makes this fix redraw the marker, load POIs within
            // 2000 and animate to the fix. A later fix at positive coordinates only updates
            // centerLatLng. That camera move does not set the skip flag, so onMapCenterChanged
            // also runs for it.
            boolean first = centerLatLng.latitude < 0 || centerLatLng.longitude < 0;
            centerLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            if (first) {
                LatLng center = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (locationMarker != null && !locationMarker.isRemoved()) {
                    locationMarker.remove();
                    locationMarker.destroy();
                }
                locationMarker = map.addMarker(new MarkerOptions()
                        .position(center)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.current_location))));
                nearbyPoiLoader.requestNearbyPois(centerLatLng.longitude, centerLatLng.latitude, 2000);

                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(centerLatLng);
                map.animateCamera(cameraUpdate);
            }
        } else {
            ToastUtils.show(this, R.string.locating_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onLocationStopped(int i, AMapLocation aMapLocation) {

    }

    @Override
    public void onPointerCaptureChanged(boolean b) {

    }

    @Override
    public void onAoiSummaryLoaded(AoiFeedHeadBean bean) {

    }

    /**
     * Reads the starting POI, AOI and upper AOI. It seeds the AOI rows with the upper AOI first
     * and the selected one after it, until a reverse geocode replaces them.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedPoi = (PoiBean) intent.getSerializableExtra(POI_KEY);
            selectedAoi = (AoiBean) intent.getSerializableExtra(AOI_KEY);
            upperAoi = (AoiBean) intent.getSerializableExtra(UPPER_AOI_KEY);
            if (upperAoi != null) {
                aoiList.add(upperAoi);
            }
            if (selectedAoi != null) {
                aoiList.add(selectedAoi);
            }
        }
    }

    private void reGeocode(double latitude, double longitude) {
        // The answer arrives in reGeocodeListCallback, which rebuilds aoiList.
        LocationHelper.reGeocodeSearchAoiList(latitude, longitude, reGeocodeListCallback);
    }

    /**
     * Drops the first entry equal to the selection, then inserts the selection at index 0. The POI
     * then appears once, at the top.
     */
    private void putSelectedPoiFirst() {
        if (selectedPoi == null) {
            return;
        }
        for (int i = 0; i < nearbyPois.size(); i++) {
            if (AMapManager.isSamePoi(nearbyPois.get(i), selectedPoi)) {
                nearbyPois.remove(i);
                break;
            }
        }
        nearbyPois.add(0, selectedPoi);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Used by the location client. A result carrying a bean replaces selectedAoi, including a
     * choice the user made in the list.
     */
    private ReGeoCallback reGeoSearchCallback = new ReGeoCallback() {
        @Override
        public void onReGeoSearchResult(int errorCode, AoiRegeoVo aoiRegeoVo) {
            if (aoiRegeoVo == null || aoiRegeoVo.getBean() == null) {
                ToastUtils.show(getApplicationContext(), R.string.regeo_failed, Toast.LENGTH_SHORT);
                return;
            }
            selectedAoi = aoiRegeoVo.getBean();
            updateAoiNameText();
        }
    };

    /**
     * Failures show a toast and keep the old rows, because the list is cleared only after the
     * checks. Min-level entries, or entries with no level, are appended and become selectedAoi,
     * the last one winning. Upper-level entries are inserted at the front, and other levels are
     * dropped. For example, [upperLevel A, minLevel B] gives rows [A, B] with B selected.
     */
    private ReGeocodeListCallback reGeocodeListCallback = new ReGeocodeListCallback() {
        @Override
        public void onReGeocodeListResult(int errorCode, AoiRegeoListVO aoiRegeoVo) {
            if (aoiRegeoVo == null) {
                ToastUtils.show(PoiSelectActivity.this, R.string.regeo_failed, Toast.LENGTH_SHORT);
                return;
            }
            List<AoiBean> list = aoiRegeoVo.getList();
            if (list == null || list.size() == 0) {
                ToastUtils.show(PoiSelectActivity.this, R.string.regeo_failed, Toast.LENGTH_SHORT);
                return;
            }
            aoiList.clear();
            for (int i = 0; i < list.size(); i++) {
                AoiBean aoi = list.get(i);
                if (aoi == null) continue;
                if ("minLevel".equals(aoi.getAoiLevel()) || TextUtils.isEmpty(aoi.getAoiLevel())) {
                    selectedAoi = aoi;
                    updateAoiNameText();
                    aoiList.add(aoi);
                } else if ("upperLevel".equals(aoi.getAoiLevel())) {
                    aoiList.add(0, aoi);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Does nothing until an AOI has been located. sqrt(area / PI) is the radius of a circle with
     * that area, so an area of 31416 gives a radius of 100 in the same unit. The located AOI is
     * framed around the user-selected point or the center. A different AOI uses the user-selected
     * point if there is one, or else its own bounds.
     */
    private void zoomToAoi(AoiBean aoi, boolean animation) {
        if (locatedAoi == null || aoi == null) {
            return;
        }
        LatLng selectedLatlng = aoiLocator.getUserSelectedLatlng();
        if (AMapManager.getAoiKey(locatedAoi).equals(AMapManager.getAoiKey(aoi))) {
            MapUtils.resetMapZoom(map, Math.sqrt(locatedAoi.getArea() / Math.PI), selectedLatlng == null ? centerLatLng : selectedLatlng, animation);
        } else if (selectedLatlng != null) {
            MapUtils.resetMapZoom(map, Math.sqrt(aoi.getArea() / Math.PI), selectedLatlng, animation);
        } else {
            MapUtils.resetMapZoom(map, aoi, animation);
        }
    }

    private void updateAoiNameText() {
        // The AOI and city come from selectedAoi first and fall back to the located AOI with the
        // manager's city.
        String title = getResources().getString(R.string.title_fence);
        String poiName = selectedPoi == null ? "" : selectedPoi.getPoiName();
        String aoiName = "";
        String cityName = "";
        if (selectedAoi != null) {
            aoiName = selectedAoi.getAoiName();
            cityName = selectedAoi.getCity();
        } else if (locatedAoi != null) {
            aoiName = locatedAoi.getAoiName();
            cityName = AMapManager.getInstance().getAoiCity();
        }
        // A POI named exactly like the AOI is not shown twice
        if (!TextUtils.isEmpty(poiName) && poiName.equals(aoiName))
            poiName = "";
        aoiNameView.setText(title + StringUtils.combineCityAoiPoiName(cityName, aoiName, poiName));
    }

    /**
     * Hides the tapped retry view and requests the first page again without the 2000 radius
     * argument.
     */
    public void onRetryButtonClicked(View view) {
        view.setVisibility(View.GONE);
        nearbyPoiLoader.requestNearbyPois(centerLatLng.longitude, centerLatLng.latitude);
    }

    @Override
    public void onNearbyPoisLoaded(boolean success, List<PoiBean> nearbys, boolean append) {
        if (!success) {
            retryView.setVisibility(View.VISIBLE);
            if (append) {
                refreshLayout.finishLoadmore();
            }
        } else {
            if (append) {
                if (nearbys != null) {
                    nearbyPois.addAll(nearbys);
                }
                refreshLayout.finishLoadmore();
            } else {
                nearbyFencesList.smoothScrollToPosition(0);
                nearbyPois = nearbys;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Only stops locating. The client stays alive so activate does not build a second one.
        if (locationClient != null && locationClient.isLocating()) {
            locationClient.stopLocation();
        }
        super.onPause();
    }

    /**
     * Adapter positions below aoiList.size() are AOI rows, and the rest map to nearbyPois after
     * subtracting that size. For example, with 2 AOIs and 3 POIs the count is 5, and position 3 is
     * POI index 1.
     */
    private class FenceAdapter extends BaseAdapter {

        private boolean isAoiPosition(int position) {
            return position < aoiList.size() && position >= 0;
        }

        /**
         * Binds a click handler and the check mark for one AOI row. The row is skipped when its
         * index or entry is missing.
         */
        private void bindAoiItem(ViewHolder holder, final int position, View convertView) {
            if (position >= aoiList.size() || position < 0) {
                return;
            }
            final AoiBean aoi = aoiList.get(position);
            if (aoi == null) return;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True when the tapped AOI is not the selected one. Selecting an upper-level
                    // AOI also clears the POI.
                    boolean clickTheSelected = !AMapManager.isSameAoi(selectedAoi, aoi);
                    if (clickTheSelected) {
                        selectedAoi = aoi;
                        if ("upperLevel".equals(aoi.getAoiLevel())) {
                            selectedPoi = null;
                        }
                        updateAoiNameText();
                        notifyDataSetChanged();
                    } else {
                        // Tapping the selected AOI can only clear a POI, and only for a min-level
                        // AOI. In every other case the AOI cannot be deselected and a toast says
                        // so.
                        if (!"minLevel".equals(aoi.getAoiLevel())) {
                            ToastUtils.show(RBApplication.getInstance(),
                                    R.string.uncancel_aoi,
                                    Toast.LENGTH_SHORT);
                        } else {
                            if (selectedPoi != null) {
                                selectedPoi = null;
                            } else {
                                ToastUtils.show(RBApplication.getInstance(),
                                        R.string.uncancel_aoi,
                                        Toast.LENGTH_SHORT);
                            }
                            updateAoiNameText();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            holder.nameText.setText(aoi.getAoiName());
            boolean chosed = AMapManager.isSameAoi(selectedAoi, aoi);
            // While a POI is selected, no AOI row shows a check mark.
            if (selectedPoi == null) {
                holder.checkIcon.setVisibility(chosed ? View.VISIBLE : View.GONE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        /**
         * The position here is already an index into nearbyPois. The click handler keeps it, and
         * onNearbyItemClicked checks it again in case the list changed.
         */
        private void bindPoiItem(ViewHolder holder, final int position, View convertView) {
            if (position >= nearbyPois.size() || position < 0) {
                return;
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNearbyItemClicked(position);
                }
            });

            PoiBean poi = nearbyPois.get(position);
            String poiName = poi.getPoiName();
            boolean chosed = AMapManager.isSamePoi(poi, selectedPoi);
            holder.nameText.setText(poiName);
            holder.checkIcon.setVisibility(chosed ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getCount() {
            return nearbyPois.size() + aoiList.size();
        }

        @Override
        public Object getItem(int position) {
            if (isAoiPosition(position)) {
                return aoiList.get(position);
            }
            position = position - aoiList.size();
            if (position < nearbyPois.size() && position >= 0) {
                return nearbyPois.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids. They are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are built once and reused through the view holder in the tag. AOI and POI
                // rows share one layout.
                convertView = View.inflate(PoiSelectActivity.this, R.layout.item_map_aoi_select, null);
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.imaf_aoi_name);
                holder.checkIcon = convertView.findViewById(R.id.imaf_button);
                convertView.setTag(holder);
                convertView.setClickable(true);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isAoiPosition(position)) {
                bindAoiItem(holder, position, convertView);
            } else {
                bindPoiItem(holder, position - aoiList.size(), convertView);
            }

            return convertView;
        }

        /**
         * Caches the name text and the check icon of a row so reused views skip findViewById.
         */
        private class ViewHolder {
            TextView nameText;
            View checkIcon;
        }
    }


}
