/*
 * Shows a map centred on the device's own location, feeds the map's location layer from a location
 * client, and offers two lookups. The activity is the map's LocationSource: the map calls
 * activate, which starts a client polling every 10 seconds. Each good fix arrives in
 * onLocationChanged, is stored as selfPoint, forwarded to the map and uploaded through the shared
 * NearbySearch service. The search button queries that service around selfPoint and shows the
 * first hit in a toast, while a map tap reverse-geocodes the tapped point and only logs the
 * address parts. onPause stops polling through deactivate, and onCreate must set the API key and
 * create the geocoder before the map is wired.
 */
package com.alibaba.android.luffy;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.ContactsPermissionRequester;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.nearby.NearbyInfo;
import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.NearbySearchFunctionType;
import com.amap.api.services.nearby.NearbySearchResult;
import com.amap.api.services.nearby.UploadInfo;
import com.amap.api.services.road.Crossroad;

@Route(path = "/rainbow/home/nearby")
public class NearByActivity extends BaseActivity
        implements LocationSource, AMapLocationListener, NearbySearch.NearbyListener {
    /**
     * Passed to AMapLocationClient.setApiKey in onCreate, before any map or location client is
     * created.
     */
    private static final String apiKey = "YOUR_AMAP_API_KEY";
    /**
     * Log tag built from Class.toString, so it reads "class " followed by the full class name.
     */
    private final String tag = NearByActivity.class.toString();

    private MapView mapView;
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged drops every fix while it is
     * null, so fixes reach the map only between those two calls.
     */
    private OnLocationChangedListener locationChangedListener;
    /**
     * Null whenever polling is stopped; activate builds and starts a client only when this is
     * null, so repeated activate calls never start a second client.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationClientOption;
    private TextView errorText;
    /**
     * Shared service from NearbySearch.getInstance, used both to upload selfPoint and to run the
     * button's search; its answers come back through this activity's NearbyListener callbacks.
     */
    private NearbySearch searchService;
    /**
     * Last good fix; it stays null until the first fix with error code 0, so a search started
     * before then has a null center point.
     */
    private LatLonPoint selfPoint;

    /**
     * Requested on each onResume from API 23 up, where location permissions are granted at
     * runtime.
     */
    protected String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //地图中绘制自己及周边圆圈效果
    private static final int strokeColor = Color.argb(180, 3, 145, 255);// 边框颜色
    /**
     * Alpha 10 of 255 leaves the accuracy circle almost transparent, while the border's alpha 180
     * keeps its outline clearly visible.
     */
    private static final int radiusFillColor = Color.argb(10, 0, 0, 180);// 边框填充颜色

    /**
     * 更新自己的位置到服务器
     */
    private void uploadLocation() {
        // Called only from onLocationChanged, right after selfPoint is refreshed, so each upload
        // carries the latest fix; the upload result goes to onNearbyInfoUploaded, which does
        // nothing with it.
        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setCoordType(1);
        uploadInfo.setPoint(selfPoint);
        uploadInfo.setUserID("123");
        searchService.uploadNearbyInfoAsyn(uploadInfo);// 异步方式上传用户坐标等信息
    }

    private GeocodeSearch geocodeSearch;

    /**
     * Must run before initMap installs the map-click listener, since that listener calls
     * getFromLocationAsyn on this geocoder.
     */
    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                LogUtils.i(tag, "onRegeocodeSearched " + rCode + ", " + regeocodeResult);
                if(null != regeocodeResult) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    if (null != regeocodeAddress) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("AdCode " + regeocodeAddress.getAdCode());
                        sb.append(", Building " + regeocodeAddress.getBuilding());
                        sb.append(", city " + regeocodeAddress.getCity());
                        sb.append(", District " + regeocodeAddress.getDistrict());
                        sb.append(", " + regeocodeAddress.getFormatAddress());
                        sb.append(", " + regeocodeAddress.getNeighborhood());
                        sb.append(", " + regeocodeAddress.getProvince());
                        sb.append(", " + regeocodeAddress.getTowncode());
                        sb.append(", " + regeocodeAddress.getTownship());
                        sb.append(", " + regeocodeAddress.getStreetNumber());
                        LogUtils.i(tag, sb.toString());

                        // The one builder is emptied before each section, so a section whose list
                        // is null logs an empty line instead of repeating the previous section's
                        // text.
                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getPois()) {
                            sb.append("Pois: ");
                            for (int i = 0; i < regeocodeAddress.getPois().size(); i++) {
                                sb.append(" " + i + " ");
                                sb.append(regeocodeAddress.getPois().get(i).toString());
                            }
                        }
                        LogUtils.i(tag, sb.toString());

                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getAois()) {
                            sb.append("Aois: ");
                            for (int i = 0; i < regeocodeAddress.getAois().size(); i++) {
                                AoiItem aoiItem = regeocodeAddress.getAois().get(i);
                                sb.append(" " + i + " ");
                                sb.append(regeocodeAddress.getAois().get(i).toString());
                                sb.append(", ");
                                sb.append(aoiItem.getAdCode());
                                sb.append(", ");
                                sb.append(aoiItem.getAoiArea());
                                sb.append(", ");
                                sb.append(aoiItem.getAoiId());
                                sb.append(", ");
                                sb.append(aoiItem.getAoiName());
                                sb.append(", ");
                                sb.append(aoiItem.getAoiCenterPoint().getLatitude());
                                sb.append(", ");
                                sb.append(aoiItem.getAoiCenterPoint().getLongitude());
                            }
                        }
                        LogUtils.i(tag, sb.toString());

                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getCrossroads()) {
                            sb.append("Crossroads: ");
                            for (int i = 0; i < regeocodeAddress.getCrossroads().size(); i++) {
                                Crossroad crossroad = regeocodeAddress.getCrossroads().get(i);
                                sb.append(" " + i + " ");
                                sb.append(regeocodeAddress.getCrossroads().get(i).toString());
                                sb.append(", ");
                                sb.append(crossroad.getFirstRoadId());
                                sb.append(", ");
                                sb.append(crossroad.getFirstRoadName());
                                sb.append(", ");
                                sb.append(crossroad.getSecondRoadId());
                                sb.append(", ");
                                sb.append(crossroad.getSecondRoadName());
                                sb.append(", ");
                                sb.append(crossroad.getName());
                                sb.append(", ");
                                sb.append(crossroad.getDistance());
                                sb.append(", ");
                                sb.append(crossroad.getDirection());
                                sb.append(", ");
                                sb.append(crossroad.getRoadWidth());
                                sb.append(", ");
                                sb.append(crossroad.getType());
                            }
                        }
                        LogUtils.i(tag, sb.toString());

                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getBusinessAreas()) {
                            sb.append("BusinessAreas: ");
                            for (int i = 0; i < regeocodeAddress.getBusinessAreas().size(); i++) {
                                sb.append(" " + i + " ");
                                sb.append(regeocodeAddress.getBusinessAreas().get(i).toString());
                            }
                        }
                        LogUtils.i(tag, sb.toString());

                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getRoads()) {
                            sb.append("Roads: ");
                            for (int i = 0; i < regeocodeAddress.getRoads().size(); i++) {
                                sb.append(" " + i + " ");
                                sb.append(regeocodeAddress.getRoads().get(i).toString());
                            }
                        }
                        LogUtils.i(tag, sb.toString());

                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getRoads()) {
                            sb.append("Roads: ");
                            for (int i = 0; i < regeocodeAddress.getRoads().size(); i++) {
                                sb.append(" " + i + " ");
                                sb.append(regeocodeAddress.getRoads().get(i).toString());
                            }
                        }
                        LogUtils.i(tag, sb.toString());

                        sb.delete(0, sb.length());
                        if(null != regeocodeAddress.getStreetNumber()) {
                            sb.append("street: ");
                            StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                            sb.append(streetNumber.getDirection());
                            sb.append(", ");
                            sb.append(streetNumber.getNumber());
                            sb.append(", ");
                            sb.append(streetNumber.getStreet());
                        }
                        LogUtils.i(tag, sb.toString());
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Guarded so the settings, including the location source, are applied only once to a given
        // map.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMapSettings();
        }
        // The error view starts hidden; onLocationChanged shows it when a fix fails and hides it
        // again on the next good fix.
        errorText = findViewById(R.id.location_errInfo_text);
        errorText.setVisibility(View.GONE);
    }

    /**
     * 周边搜索
     * <p>
     * NearbySearch.NearbyQuery() 设置搜索条件
     * <p/>
     * searchNearbyInfoAsyn 查询异步方式
     */
    private void searchNearby() {
        // Results come back asynchronously in onNearbyInfoSearched, not as a return value.
        NearbySearch.NearbyQuery query = new NearbySearch.NearbyQuery();
        query.setCenterPoint(selfPoint);
        query.setCoordType(1);//设置周边搜索的中心点坐标系类型
        query.setRadius(5000);//设置查询的半径
        query.setTimeRange(10000);//设置查询的时间
        query.setType(NearbySearchFunctionType.DRIVING_DISTANCE_SEARCH);//设置查询的类型
        searchService.searchNearbyInfoAsyn(query);// 异步查询周边信息
    }

    /**
     * 应用到地图上
     */
    private void applyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The icon, border width and colors take effect only once the style is set on the map
        // below.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(strokeColor);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(radiusFillColor);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 给地图添加操作的功能
     */
    private void initMapSettings() {
        // The source must be set before the layer is enabled two lines down, because enabling it
        // is what makes the map call activate on this activity.
        aMap.setLocationSource(this);// 设置定位监听

        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        applyLocationStyle();

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Each tap reverse-geocodes the tapped point with radius 200 and the "autonavi"
                // coordinate type; the answer arrives in onRegeocodeSearched.
                LogUtils.i(tag, latLng.toString());
                LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
            }
        });
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stored first, so fixes from the client started below can be forwarded to the map.
        locationChangedListener = listener;

        if (locationClient == null) {
            // With a 10000 ms interval, a screen kept open for one minute gets about six fixes,
            // and each good one moves the camera and uploads the position.
            locationClient = new AMapLocationClient(this);
            locationClientOption = new AMapLocationClientOption();

            // The listener is attached before startLocation so an early fix is not missed.
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为定时定位
            locationClientOption.setInterval(10000);//每10秒定位一次

            locationClient.setLocationOption(locationClientOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first turns any fix still in flight into a no-op in
        // onLocationChanged.
        locationChangedListener = null;

        if (locationClient != null) {
            locationClient.stopLocation();
            // onDestroy after stopLocation releases the client, and the field is nulled so the
            // next activate builds a fresh one.
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 对定位信息的处理
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Both checks must pass; a null fix or one arriving after deactivate is dropped without
        // touching the error view.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Stored before uploadLocation runs, because that method reads selfPoint.
                selfPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                errorText.setVisibility(View.GONE);

                locationChangedListener.onLocationChanged(amapLocation);

                //设置视角放大
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));

                //将位置上传到服务器
                uploadLocation();
            } else {
                // Any nonzero error code lands here; the code and the SDK's error text are shown
                // as a long toast and in the error view, which stays visible until the next good
                // fix hides it.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                ToastUtils.show(this, errText, Toast.LENGTH_LONG);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errText);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nearby);

        //should be initialize at first
        AMapLocationClient.setApiKey(apiKey);

        initGeocodeSearch();

        //这里需要找到对应的放置地图的控件
        mapView = findViewById(R.id.map);
        // The MapView needs its onCreate before initMap calls getMap; the lifecycle methods below
        // forward pause, resume, state saving and destruction to it in turn.
        mapView.onCreate(savedInstanceState);

        // The listener is registered here, before the search button can be pressed.
        searchService = NearbySearch.getInstance(getApplicationContext());
        searchService.addNearbyListener(this);// 设置周边搜索的监听者

        Button search = (Button) findViewById(R.id.btn_nearby_search);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchNearby();
            }
        });
        // Runs last because the map-click listener it installs uses the geocoder created above.
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient is normally already null here, since onPause runs deactivate before the
        // activity is destroyed.
        mapView.onDestroy();
        if (locationClient != null)
            locationClient.onDestroy();
        // Tears down the NearbySearch service obtained through getInstance in onCreate.
        NearbySearch.destroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location polling whenever the activity leaves the foreground.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new ContactsPermissionRequester(this).requestPermissions(permissions);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onNearbyInfoSearched(NearbySearchResult result, int rcode) {

        // Only code 1000 counts as success; any other code shows a short toast naming it. Example:
        // three users found gives a long toast with size 3 and the first user's ID, distance,
        // driving distance, timestamp and point.
        if (rcode == 1000) {
            if (result != null && result.getNearbyInfoList() != null
                    && result.getNearbyInfoList().size() > 0) {

                NearbyInfo info = result.getNearbyInfoList().get(0);

                ToastUtils.show(this, "周边搜索结果为" + "size " + result.getNearbyInfoList().size() +
                                " first：" + info.getUserID() + "  " + info.getDistance() + "  " +
                                info.getDrivingDistance() + "  " + info.getTimeStamp() + "  " +
                                info.getPoint().toString(),
                        Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(this, "周边搜索结果为空", Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtils.show(this, "周边搜索出现异常，异常码为：" + rcode, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Neither cleared user info nor upload results are acted on, so these callbacks stay empty.
     */
    @Override
    public void onUserInfoCleared(int arg0) {
    }

    @Override
    public void onNearbyInfoUploaded(int rcode) {
    }
}
