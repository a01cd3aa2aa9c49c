/*
 * Lets the user pick an area of interest (AOI) near their located position on a map, and
 * optionally a custom POI inside it, then returns the choice as the activity result. onCreate
 * reads the intent extras, builds the confirm button, loads the located AOI from AMapManager, then
 * sets up the expandable list and the map, which requests nearby fences within 2000 m. The
 * presenter callbacks fill aoiList and poiAreaMap. Each finished camera move looks up the AOI
 * under the map centre, first in the local polygons and then by reverse geocoding. Expanding a
 * list group selects that AOI. The skipNextCameraMove flag lets a programmatic camera move avoid
 * triggering that lookup. Confirm stores the selection and returns "aoi" and "poi" extras.
 */
package com.alibaba.android.geography.biz.explore;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.LocationCallback;
import com.alibaba.android.map.ReGeoCallback;
import com.alibaba.android.geography.biz.explore.fence.NearbyFencesPresenter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.model.bean.CustomPoiBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as an ARouter route. The marker and map click callbacks do nothing, and
 * LocationCallback delivers location fixes from LocationHelper.
 */
@Route(path = "/rainbow/map/select_location")
public class LocationSelectActivity extends TopBarActivity implements OnMarkerClickListener, OnMapClickListener, LocationCallback {
    private static final String TAG = "LocationSelectActivity";

    /**
     * Extra keys read in readIntentExtras: needPoi gates queryResult, and queryResult gates the
     * AOI id, the POI area JSON and the custom POI.
     */
    public static final String NEED_POI_KEY = "needPoi";
    public static final String AOI_ID_KEY = "aoiId";
    public static final String POI_AREA_LIST_KEY = "poiAreaList";
    public static final String QUERY_RESULT_KEY = "queryResult";
    public static final String CUSTOM_POI_KEY = "custom_poi";


    /**
     * Holds the located AOI, the stored user selection and its coordinates; the confirm button
     * writes the new selection back to it.
     */
    private AMapManager aoiManager;
    /**
     * Created lazily when the map activates its location source, and torn down in deactivate and
     * onDestroy.
     */
    private LocationHelper locationHelper;
    /**
     * Listener supplied by the map while its location layer is active; it is null otherwise, so
     * onLocated drops fixes while inactive.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private NearbyFencesPresenter nearbyFenceLoader;

    private AMap aMap;
    private UiSettings uiSettings;
    private TextureMapView mapView;
    private RefreshLayout refreshLayout;
    private ExpandableListView fenceListView;
    private TextView confirmButton;
    private AoiPoiAdapter aoiListAdapter;

    /**
     * Last finished camera position; searchAoiAtCenter reads its target, so it must not run before
     * the first camera change finishes.
     */
    private CameraPosition cameraPosition;
    private AMapLocation lastLocation;
    /**
     * AOI where the device was located; it is the sort centre when nothing is selected, and
     * initMap does nothing map-related without it.
     */
    private AoiBean locatedAoi;
    /**
     * Current choice, returned on confirm and used as the preferred centre for distance sorting.
     */
    private AoiBean selectedAoi;
    /**
     * Reference point for the 2000 m selection limit and for the nearby fence requests.
     */
    private LatLng locatedLatLng;
    /**
     * Backing list of the list groups; group positions index straight into it, so its order must
     * match the adapter's.
     */
    private List<AoiBean> aoiList = new ArrayList<>();
    /**
     * POI areas keyed by AOI id, seeded from the intent and filled by onCustomPoiLoaded; an id
     * already present is never overwritten.
     */
    private Map<String, List<PoiAreaBean>> poiAreaMap = new HashMap<>();
    private View retryView;

    //进入使用第一次定位结果，不用执行移动地图的操作
    private boolean skipNextCameraMove = true;
    /**
     * Position of the open group, or -1 when none is open; it lets the expand listener collapse
     * the previous group.
     */
    private int expandedGroupIndex = -1;
    private boolean queryResult = false;
    private String initialAoiId = null;
    private List<PoiAreaBean> poiAreaList = null;
    private CustomPoiBean customPoi = null;
    private boolean needPoi;
    /**
     * Set when the intent supplies a custom POI. The first group selection consumes it without
     * moving the camera, so the map stays on that POI.
     */
    private boolean pendingCustomPoi = false;

    private OnCameraChangeListener cameraChangeListener = new OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        // Records the position on every finish. A finish that arrives while the skip flag is set
        // is the result of a programmatic move; it clears the flag and skips the AOI lookup once.
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LocationSelectActivity.this.cameraPosition = cameraPosition;
            if (skipNextCameraMove) {
                skipNextCameraMove = false;
                return;
            }
            searchAoiAtCenter();
        }
    };

    /**
     * Rejects centres more than 2000 m from the located point unless dev mode is on. For example,
     * a centre 2500 m away shows a toast, disables confirm and does no lookup. Otherwise the first
     * list AOI whose polygon contains the centre wins. If none does, a reverse geocode is started
     * and its answer arrives in reGeoSearchCallback.
     */
    private void searchAoiAtCenter() {
        float distance = AMapUtils.calculateLineDistance(cameraPosition.target, locatedLatLng);
        if(!PreferenceUtils.getInstance().isDevMode(false) && distance > 2000) {
            ToastUtils.show(getApplicationContext(), R.string.out_of_distance_alert, Toast.LENGTH_SHORT);
            confirmButton.setEnabled(false);
            return;
        } else {
            confirmButton.setEnabled(true);
        }

        int foundIndex = -1;
        for (int i = 0; i < aoiList.size(); i++) {
            AoiBean aoi = aoiList.get(i);
            if (aoi.getPolygon() == null) {
                continue;
            }
            // The point is built as longitude then latitude, the same order chooseCustomPoiAt uses
            // when it converts coordinates back.
            Double[] chosenPoint = new Double[] { cameraPosition.target.longitude, cameraPosition.target.latitude };
            if (LocationHelper.isPolygonContainsPoint(aoi.getPolygon(), chosenPoint)) {
                LogUtils.d(TAG, "aoi finded from local: " + aoi.getAoiName());
                foundIndex = i;
                List<PoiAreaBean> areaList = poiAreaMap.get(aoi.getAoiId());

                // The POI choice is made before selectAoi, so the adapter has it when the list is
                // redrawn.
                chooseCustomPoiAt(chosenPoint, areaList);
                selectAoi(aoi, foundIndex, false, true, false);
                return;
            }
        }
        locationHelper.reGeocodeSearchAoi(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    /**
     * A missing result only shows a toast and keeps the current selection. Otherwise the selection
     * is cleared first, so an answer that is not accepted leaves nothing selected. A match in the
     * list needs both the id and the name to be equal.
     */
    private ReGeoCallback reGeoSearchCallback = new ReGeoCallback() {
        @Override
        public void onReGeoSearchResult(int rcode, AoiRegeoVo aoiResult) {
            if (aoiResult == null || aoiResult.getBean() == null) {
                ToastUtils.show(getApplicationContext(), R.string.regeo_failed, Toast.LENGTH_SHORT);
                return;
            }
            AoiBean aoi = aoiResult.getBean();

            selectedAoi = null;
            aoiListAdapter.setSelectedAoi(null);

            int foundIndex = -1;
            for (int i = 0; i < aoiList.size(); i++) {
                AoiBean temp = aoiList.get(i);
                if (isSameAoi(aoi, temp)) {
                    foundIndex = i;
                    break;
                }
            }

            if (foundIndex >= 0) {
                LogUtils.d(TAG, "aoi finded from server: " + aoiList.get(foundIndex).getAoiName());
                selectAoi(aoiList.get(foundIndex), foundIndex, false, true, false);
            } else {
                boolean isDevMode = PreferenceUtils.getInstance().isDevMode(false);
                // An AOI not found in the list is inserted at the front only when AMapManager
                // rejects its id or dev mode is on; otherwise it is dropped.
                if(!AMapManager.isValidAoiID(aoi.getAoiId()) || isDevMode) {
                    aoiList.add(0, aoi);
                    aoiListAdapter.addAoiBean(0, aoi);
                    // selectAoi does not read the index argument; it scrolls by indexOf after
                    // sorting, so either value leads to the same position.
                    selectAoi(aoi, isDevMode ? aoiList.size() - 1 : 0, false, true, false);
                }
            }
        }
    };

    /**
     * A failure shows the retry view. On success the list is replaced and sorted by distance, and
     * the stored user AOI is reselected, or prepended with its stored city when it is not among
     * the fences. If the selected AOI, or else the located one, matches the AOI id from the
     * intent, the intent's custom POI is marked as chosen. Group 0 is expanded when a custom POI
     * was given, which fires groupExpandListener.
     */
    private NearbyFencesPresenter.NearbyFencesView nearbyFencesCallback = new NearbyFencesPresenter.NearbyFencesView() {
        @Override
        public void onNearbyFencesLoaded(boolean success, List<AoiBean> fenceList) {
            if (!success) {
                retryView.setVisibility(View.VISIBLE);
                return;
            }

            aoiList.clear();
            if (fenceList != null)
                aoiList.addAll(fenceList);
            sortAoiListByDistance();

            boolean found = false;
            AoiBean userSelectedAoi = aoiManager.getUserSelectedAoi();
            String userSelectedCity = aoiManager.getUserSelectedCity();
            if (userSelectedAoi != null) {
                for(int i = 0 ; i < aoiList.size(); i++) {
                    AoiBean tempAoi = aoiList.get(i);
                    if(userSelectedAoi.getAoiId().equals(tempAoi.getAoiId())) {
                        selectAoi(tempAoi, i, false, true, false);
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    userSelectedAoi.setCity(userSelectedCity);
                    aoiList.add(0, userSelectedAoi);
                    // With noSort false, selectAoi clears skipNextCameraMove, so the resulting
                    // camera move runs the centre lookup.
                    selectAoi(userSelectedAoi, 0, false, true, true);
                }
            }
            aoiListAdapter.refreshAoiList(aoiList);
            LogUtils.i(TAG, "expandGroup 0");
            String selectedAoiId = null;
            if(selectedAoi != null) {
                selectedAoiId = selectedAoi.getAoiId();
            } else if(locatedAoi != null) {
                selectedAoiId = locatedAoi.getAoiId();
            }
            if(!TextUtils.isEmpty(selectedAoiId) && selectedAoiId.equals(initialAoiId)) {
                aoiListAdapter.setChoicePoiBean(customPoi);
            }

            //选择了自定义定位的时候
            if(customPoi != null)
                fenceListView.expandGroup(0);
        }

        // Failures are ignored, and so are results that arrive while the list is empty. Only the
        // first POI list received for each AOI id is cached, then the adapter is refreshed from
        // the whole map.
        @Override
        public void onCustomPoiLoaded(boolean success, String aoiId, List<PoiAreaBean> poiList) {
            if(!success) {
                return;
            }

            if(aoiList == null || aoiList.size() == 0) {
                return;
            }

            if(!poiAreaMap.containsKey(aoiId)) {
                poiAreaMap.put(aoiId, poiList);
            }

            aoiListAdapter.refreshPoiList(poiAreaMap);
        }
    };

    /**
     * Selects the expanded AOI, then requests its POIs when needPoi is set and none are cached. It
     * also collapses the group that was open before, so expanding one group closes the other.
     */
    private OnGroupExpandListener groupExpandListener = new OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            LogUtils.i(TAG, "onGroupExpand " + groupPosition);
            AoiBean groupAoi = (AoiBean) aoiListAdapter.getGroup(groupPosition);
            // This is called before the null check; selectAoiAtGroup does its own bounds check on
            // the position.
            selectAoiAtGroup(groupPosition);
            if (groupAoi == null) {
                expandedGroupIndex = groupPosition;
                return;
            }
            if (needPoi && !poiAreaMap.containsKey(groupAoi.getAoiId())) {
                nearbyFenceLoader.requestCustomPoiByAoiId(groupAoi.getAoiId());
            }
            if (expandedGroupIndex != groupPosition && expandedGroupIndex >= 0) {
                fenceListView.collapseGroup(expandedGroupIndex);
            }
            expandedGroupIndex = groupPosition;
        }
    };

    /**
     * Sets the skip flag before moving to the POI, so the finished move does not rerun the centre
     * lookup and replace the POI the user chose.
     */
    private AoiPoiAdapter.LocationSelectListener poiSelectListener = new AoiPoiAdapter.LocationSelectListener() {
        @Override
        public void onPoiSelected(CustomPoiBean bean) {
            if(bean != null) {
                skipNextCameraMove = true;
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(bean.getLatitude(), bean.getLongitude())));
            }
        }
    };

    /**
     * The button is kept in a field because onButtonClicked compares against it by identity and
     * searchAoiAtCenter toggles whether it is enabled.
     */
    private View[] createConfirmButton() {
        confirmButton = new TextView(this);
        confirmButton.setText(R.string.sure);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmButton.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_ok_button_color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.dp2px(15);
        confirmButton.setLayoutParams(layoutParams);
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setOnClickListener(this::onButtonClicked);
        return new View[] { confirmButton };
    }

    /**
     * Must run after locatedAoi is read in onCreate, because the adapter takes it here. The POI
     * map may already hold the areas from the intent.
     */
    private void initFenceList() {
        refreshLayout = (RefreshLayout) findViewById(R.id.als_refresh_layout);
        refreshLayout.setLoadmoreFinished(true);


        fenceListView = findViewById(R.id.nearby_fences);
        aoiListAdapter = new AoiPoiAdapter();
        aoiListAdapter.setLocatedAoi(locatedAoi);
        aoiListAdapter.setLocationSelectListener(poiSelectListener);
        fenceListView.setAdapter(aoiListAdapter);
        fenceListView.setGroupIndicator(null);
        fenceListView.setOnGroupExpandListener(groupExpandListener);
        aoiListAdapter.refreshPoiList(poiAreaMap);
    }

    /**
     * The location source creates the LocationHelper on activation, with this activity for fixes
     * and reGeoSearchCallback for reverse geocoding, and destroys it on deactivation. Without a
     * located AOI, the method returns before zooming, adding the marker or requesting fences.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.ame_mapview);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }

        aMap.setLocationSource(new LocationSource() {

            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                locationChangedListener = onLocationChangedListener;
                if (locationHelper == null) {
                    locationHelper = new LocationHelper();
                    locationHelper.setCallback(LocationSelectActivity.this, reGeoSearchCallback);
                    locationHelper.startLocation();
                }
            }

            @Override
            public void deactivate() {
                locationChangedListener = null;
                if (locationHelper != null) {
                    locationHelper.stopLocation();
                    locationHelper.setCallback(null, null);
                    locationHelper.destroy();
                }
                locationHelper = null;
            }
        });
        aMap.setMyLocationStyle(MapUtils.createLocationStyle(2, 1000, false));
        aMap.setMyLocationEnabled(true);

        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setLogoBottomMargin(DisplayUtils.dp2px(-20));

        aMap.setOnCameraChangeListener(cameraChangeListener);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        if (locatedAoi == null) {
            return;
        }

        // The marker goes at the stored user position. Without one, it goes at the located point
        // when the current AOI has the same key as the located AOI, else at the current AOI's
        // centre.
        AoiBean usefullAoi = aoiManager.getCurrentAoi();
        zoomToAoi(usefullAoi, false, true);

        LatLng latLng = aoiManager.getUserSelectedLatlng();
        if (locatedAoi != null && usefullAoi != null) {
            if (AMapManager.getAoiKey(locatedAoi).equals(AMapManager.getAoiKey(usefullAoi))) {
                if(latLng == null)
                    latLng = locatedLatLng;
            } else if (latLng == null) {
                latLng = new LatLng(usefullAoi.getLatitude(), usefullAoi.getLongitude());
            }
            aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.current_location))));

            // Fences are searched around the located point, not around the marker, with the same
            // 2000 m radius as the selection limit.
            nearbyFenceLoader.requestNearbyFences(locatedLatLng.longitude, locatedLatLng.latitude, 2000);
        }
    }

    private void initTitleAndMenu() {
        setTitle(R.string.select_location);
        addMenuItem(createConfirmButton());
    }

    /**
     * Both the id and the name must match; getAoiId must be non-null on the first argument.
     */
    private boolean isSameAoi(AoiBean one, AoiBean other) {
        return one.getAoiId().equals(other.getAoiId()) && one.getAoiName().equals(other.getAoiName());
    }

    /**
     * The index argument is not read. When noSort is false the list is re-sorted around the new
     * selection before scrolling. With needSmooth the camera moves to the AOI, and
     * skipNextCameraMove takes the value of noSort. Group selections (noSort true) therefore
     * suppress the lookup, while sorted selections let it run.
     */
    private void selectAoi(AoiBean aoi, int index, boolean noSort, boolean expand, boolean needSmooth) {
        selectedAoi = aoi;
        aoiListAdapter.setSelectedAoi(aoi);
        if (!noSort) {
            sortAoiListByDistance();
        }
        aoiListAdapter.notifyDataSetChanged();
        if (expand) {
            fenceListView.smoothScrollToPosition(aoiList.indexOf(selectedAoi));
        }

        if (needSmooth) {
            skipNextCameraMove = noSort;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(aoi.getLatitude(), aoi.getLongitude())));
        }
    }

    /**
     * Does nothing for out-of-range positions or when the AOI is already selected. Selection here
     * keeps the list order, because re-sorting would move the group the user just tapped.
     */
    private void selectAoiAtGroup(int groupPosition) {
        if (groupPosition >= aoiList.size()) {
            return;
        }
        AoiBean aoi = aoiList.get(groupPosition);
        boolean isSameAoi = selectedAoi != null && isSameAoi(aoi, selectedAoi);
        if (isSameAoi) {
            return;
        }

        if(pendingCustomPoi) {
            pendingCustomPoi = false;
            selectAoi(aoi, groupPosition, true, false, false);
        } else {
            selectAoi(aoi, groupPosition, true, false, true);
        }
    }


    /**
     * The extras are gated in steps. For example, needPoi true with queryResult false sets only
     * needPoi. The POI areas are parsed from JSON with fastjson and cached under the intent's AOI
     * id.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        needPoi = intent.getBooleanExtra(NEED_POI_KEY, false);
        if (!needPoi) {
            return;
        }
        queryResult = intent.getBooleanExtra(QUERY_RESULT_KEY, false);
        if (!queryResult) {
            return;
        }
        initialAoiId = intent.getStringExtra(AOI_ID_KEY);

        String areaJson = intent.getStringExtra(POI_AREA_LIST_KEY);
        poiAreaList = JSON.parseArray(areaJson, PoiAreaBean.class);
        poiAreaMap.put(initialAoiId, poiAreaList);


        customPoi = (CustomPoiBean) intent.getSerializableExtra(CUSTOM_POI_KEY);
        if(customPoi != null)
            pendingCustomPoi = true;
    }

    /**
     * A null area list clears the choice. Otherwise areas and their POIs are scanned in order, and
     * the first POI whose radius reaches the point wins. For example, a POI with radius 50 whose
     * centre is 30 m away is chosen. With no hit the choice is cleared, and the customPoi field is
     * left unchanged.
     */
    private void chooseCustomPoiAt(Double[] chosenPoint, List<PoiAreaBean> areaList) {
        if (areaList == null) {
            aoiListAdapter.setChoicePoiBean(null);
            return;
        }
        LatLng point = MapUtils.doubleToLatlng(chosenPoint);
        CustomPoiBean customPoi = null;
        for (int i = 0; i < areaList.size(); i++) {
            List<CustomPoiBean> poiCustomBeans = areaList.get(i).getDevicePoiVoList();
            for (int j = 0; j < poiCustomBeans.size(); j++) {
                CustomPoiBean poi = poiCustomBeans.get(j);
                double[] doubles = new double[2];
                doubles[0] = poi.getLongitude();
                doubles[1] = poi.getLatitude();
                LatLng latLng = MapUtils.doubleToLatlng(doubles);
                if (AMapUtils.calculateLineDistance(point, latLng) <= poi.getRadii()) {
                    customPoi = poi;
                    aoiListAdapter.setChoicePoiBean(customPoi);
                    return;
                }
            }
        }
        aoiListAdapter.setChoicePoiBean(customPoi);
    }

    /**
     * The zoom radius is that of a circle with the AOI's area, sqrt(area/π). For example, an area
     * of 31416 gives about 100. The centre is the custom POI when isCurrentData is set and a POI
     * exists, otherwise the stored user position. For the located AOI the centre falls back to the
     * located point, and for another AOI with no position the map fits the AOI itself.
     */
    private void zoomToAoi(AoiBean aoi, boolean animate, boolean isCurrentData) {
        if(locatedAoi == null || aoi == null)
            return;

        LatLng latLng = aoiManager.getUserSelectedLatlng();
        if(isCurrentData && customPoi != null) {
            latLng = new LatLng(customPoi.getLatitude(), customPoi.getLongitude());
        }

        if(AMapManager.getAoiKey(locatedAoi).equals(AMapManager.getAoiKey(aoi))) {
            MapUtils.resetMapZoom(aMap, Math.sqrt(locatedAoi.getArea() / Math.PI), latLng == null ? locatedLatLng : latLng, animate);
        } else if(latLng != null) {
            MapUtils.resetMapZoom(aMap, Math.sqrt(aoi.getArea() / Math.PI), latLng, animate);
        } else {
            MapUtils.resetMapZoom(aMap, aoi, animate);
        }
    }

    /**
     * Sorts in ascending straight-line distance from the selected AOI's centre, falling back to
     * the located AOI. Nothing happens with fewer than two entries or with no centre.
     */
    private void sortAoiListByDistance() {
        if (aoiList == null || aoiList.size() < 2) {
            return;
        }
        AoiBean center = selectedAoi == null ? locatedAoi : selectedAoi;
        if(center == null) {
            return;
        }
        Collections.sort(aoiList, (o1, o2) -> {
            float d1 = AMapUtils.calculateLineDistance(new LatLng(center.getLatitude(), center.getLongitude()), new LatLng(o1.getLatitude(), o1.getLongitude()));
            float d2 = AMapUtils.calculateLineDistance(new LatLng(center.getLatitude(), center.getLongitude()), new LatLng(o2.getLatitude(), o2.getLongitude()));
            return Double.compare(d1, d2);
        });
        aoiListAdapter.refreshAoiList(aoiList);
    }

    @Override
    public void onBackPressed() {
        // A back press always reports cancellation.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The confirm branch stores the selection, with the current camera target and the AOI's city,
     * only when both a selected and a located AOI exist. It still returns RESULT_OK even when
     * there is no AOI to put in the intent. The locate button re-zooms to the current AOI with
     * animation and ignores the custom POI.
     */
    public void onButtonClicked(View v) {
        int model = v.getId();
        if (model == R.id.ame_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == confirmButton) {
            if (selectedAoi != null && locatedAoi != null) {
                if (AppStateManager.getInstance().isCurrentNetworkWifi()) {
                    // The click is logged under different event names depending on whether the
                    // current network is Wi-Fi.
                    AnalyticsTracker.onUTPageClick("Page_LANLanExplore", "wifi_change_position");
                } else {
                    AnalyticsTracker.onUTPageClick("Page_LANLanExplore", "Unwifi_change_position");
                }

                aoiManager.setUserSelectedAoi(selectedAoi, aMap.getCameraPosition().target, selectedAoi.getCity());
            }

            Intent result = new Intent();
            if (selectedAoi != null) {
                result.putExtra("aoi", selectedAoi);
            }
            if (aoiListAdapter.getCustomPoiBean() != null) {
                result.putExtra("poi", aoiListAdapter.getCustomPoiBean());
            }
            setResult(RESULT_OK, result);
            finish();
        } else if (model == R.id.locate_button) {
            zoomToAoi(aoiManager.getCurrentAoi(), true, false);
        }
    }

    /**
     * The order matters. Intent extras are read before the list and map use poiAreaMap and
     * customPoi. The confirm button is created before any lookup can enable it. The presenter and
     * AMapManager are set up before initMap requests fences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initTitleAndMenu();
        setContentView(R.layout.location_select_activity);

        nearbyFenceLoader = new NearbyFencesPresenter(nearbyFencesCallback);

        aoiManager = AMapManager.getInstance(getApplicationContext());
        locatedAoi = aoiManager.getLocatedAoi();
        locatedLatLng = new LatLng(aoiManager.getLocatedLatitude(), aoiManager.getLocatedLongitude());

        retryView = findViewById(R.id.als_retry_text);

        initFenceList();
        initMap(savedInstanceState);
    }

    /**
     * Repeats the deactivate teardown in case the map never deactivated its location source.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper.setCallback(null, null);
            locationHelper.destroy();
        }
        locationHelper = null;
        super.onDestroy();
    }

    /**
     * Only fixes with error code 0 reach the map's location layer; failed fixes show a toast.
     * Fixes are dropped while the source is inactive or the location is null.
     */
    @Override
    public void onLocated(int rcode, AMapLocation location) {
        lastLocation = location;
        if (locationChangedListener != null && location != null) {
            if (location.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(location);
            } else {
                ToastUtils.show(this, R.string.locating_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    protected void onPause() {
        // Stops a running location request; the helper itself is kept.
        if (locationHelper != null && locationHelper.isLocating()) {
            locationHelper.stopLocation();
        }
        super.onPause();
    }

    /**
     * Hides the retry view and repeats the same 2000 m fence request around the located point.
     */
    public void onRetryButtonClicked(View view) {
        view.setVisibility(View.GONE);
        nearbyFenceLoader.requestNearbyFences(locatedLatLng.longitude, locatedLatLng.latitude, 2000);
    }

    @Override
    public void onLocationStopped(int rcode, AMapLocation location) {
    }
}
