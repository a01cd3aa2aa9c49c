/*
 * Wraps an AMap location client and reverse geocoding, so a caller gets location fixes and the AOI
 * or address for a coordinate through two callbacks. Construct the helper, call setCallback, then
 * call startLocation; fixes go to the LocationCallback. Reverse geocoding asks the app server
 * first on a background thread. When the server returns no AOI, it falls back to AMap's
 * GeocodeSearch, and either result reaches the ReGeocodeSearchCallback. isPolygonContainsPoint is
 * a standalone ray-casting test.
 */
package com.alibaba.android.geography.tools;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.LocationCallback;
import com.alibaba.android.geography.ReGeocodeSearchCallback;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.AoiRegeoApi;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class AMapLocationHelper {

    private final String TAG = getClass().getSimpleName().toString();

    private LocationCallback mLocationCallback;
    private ReGeocodeSearchCallback mReGeocodeCallback;

    /**
     * Start, stop and destroy all use this client, and destroy clears it, so destroy must be the
     * last call.
     */
    public AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set to high accuracy; initDefaultOption applies it to each new option.
     */
    private AMapLocationClientOption.AMapLocationMode mLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
    private GeocodeSearch mGeocodeSearch;

    /**
     * Also called for failed fixes, as the logged error code shows. If no callback is set, the fix
     * is dropped.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            LogUtils.i(TAG, "mLocationListener location changed, error code = " + aMapLocation.getErrorCode()
                    + ", callback = " + String.valueOf(mLocationCallback));
            if (mLocationCallback != null) {
                mLocationCallback.result(aMapLocation);
            }
        }

    };

    /**
     * One-shot by default: initDefaultOption asks for a single, latest fix.
     */
    public AMapLocationHelper() {
        mLocationClient = new AMapLocationClient(RBApplication.getInstance().getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        initDefaultOption();
        mLocationClient.setLocationOption(mLocationOption);
        initGeocodeSearch();
    }

    /**
     * @param interval 连续定位的时间间隔
     */
    public AMapLocationHelper(long interval) {
        mLocationClient = new AMapLocationClient(RBApplication.getInstance().getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        initDefaultOption();
        // Overrides the one-shot defaults so fixes repeat every interval. This must follow
        // initDefaultOption and come before setLocationOption applies the option.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setOnceLocationLatest(false);
        mLocationOption.setInterval(interval);
        mLocationClient.setLocationOption(mLocationOption);
        initGeocodeSearch();
    }


    private void initDefaultOption() {

        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(mLocationMode);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setMockEnable(false);
        // The HTTP timeout is 20 × 1000, which is 20 seconds.
        mLocationOption.setHttpTimeOut(20 * 1000);
        boolean b = PreferenceUtils.getInstance().isDevMode(false);
        // Dev mode prefers GPS, allows mock locations and turns off the location cache.
        if (b) {
            mLocationOption.setGpsFirst(true);
            mLocationOption.setMockEnable(true);
            mLocationOption.setLocationCacheEnable(false);
        }

    }

    /**
     * Either callback may be null, and results that arrive then are discarded; calling again
     * replaces both.
     */
    public void setCallback(LocationCallback locationCallback, ReGeocodeSearchCallback reGeocodeCallback) {
        this.mLocationCallback = locationCallback;
        this.mReGeocodeCallback = reGeocodeCallback;
    }


    public void startLocation() {
        LogUtils.i(TAG, "startLocation...");
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    public void destroy() {
        // Releases the client and clears the field, so no start or stop may follow.
        mLocationClient.onDestroy();
        mLocationClient = null;
    }


    public void regeocodeSearchAoi_Old(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // AMap's geocoder is used when the reported country equals this constant, and the app
            // server otherwise.
            if ("\u4E2D\u56FD".equals(aMapLocation.getCountry())) {// 中国
                // 如果是中国，直接用AMap地图的逆地理编码
                regeocodeSearchAoi(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
            } else {
                // 如果是国外，用我们自己服务器的逆地理编码
                regeocodeSearchAoiFromServer(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
            }
        }
    }

    /**
     * Always goes to the server first; the AMap geocoder is only that path's fallback.
     */
    public void regeocodeSearchAoi(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            regeocodeSearchAoiFromServer(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());
        }
    }


    public void regeocodeSearchAoi(double latitude, double longitude) {
        LogUtils.i(TAG, "searching regeocode form amap server...");

        // 逆地理编码
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // Uses radius 0 and the "autonavi" coordinate type. The answer arrives asynchronously in
        // mOnGeocodeSearchListener.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 0,
                "autonavi");
        mGeocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    public void regeocodeServerSearchAoi(double latitude, double longitude) {
        regeocodeSearchAoiFromServer(latitude, longitude);
    }


    private void initGeocodeSearch() {
        // 初始化地理编码搜索
        mGeocodeSearch = new GeocodeSearch(RBApplication.getInstance());
        mGeocodeSearch
                .setOnGeocodeSearchListener(mOnGeocodeSearchListener);
    }

    /**
     * Declared after the constructors, but as a field initializer it is set before any constructor
     * body runs. So initGeocodeSearch registers this instance, not null.
     */
    private GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            LogUtils.w(TAG, "onRegeocodeSearched regeocodeResult = " + regeocodeResult + ", i = " + i);
            if (mReGeocodeCallback != null) {
                // A null result is passed on as a null address, so the callback must handle null.
                RegeocodeAddress regeocodeAddress = regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress();
                mReGeocodeCallback.result(regeocodeAddress);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }

    };


    public void regeocodeSearchAoiFromServer(final double latitude,
                                             final double longitude) {
        LogUtils.i(TAG, "searching regeocode form server...");

        // The request runs on an IO thread and its result is handled on the main thread. latitude
        // and longitude are final so the callable and subscriber can use them.
        Observable.fromCallable(new Callable<AoiRegeoVo>() {
            @Override
            public AoiRegeoVo call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("lng", Double.toString(longitude));
                params.put("lat", Double.toString(latitude));

                return (AoiRegeoVo) ApiRequestProxy.acquireVO(new AoiRegeoApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AoiRegeoVo>() {
                    @Override
                    public void call(AoiRegeoVo aoiRegeoVo) {

                        // Each of these counts as "no AOI" and starts the AMap fallback: a null
                        // response, a transport or business failure, no bean, or an empty AOI id.
                        if (aoiRegeoVo == null || !aoiRegeoVo.isMtopSuccess()
                                || !aoiRegeoVo.isBizSuccess() || aoiRegeoVo.getBean() == null || TextUtils.isEmpty(aoiRegeoVo.getBean().getAoiId())) {
                            // 服务器未返回aoi时改用高德逆地理编码
                            LogUtils.i(TAG, "aoi server not found");
                            regeocodeSearchAoi(latitude, longitude);
                        } else {
                            LogUtils.i(TAG, "server ok");
                            if (mReGeocodeCallback != null) {
                                // The server object goes to the same callback that receives AMap's
                                // address.
                                mReGeocodeCallback.result(aoiRegeoVo);
                            }
                        }
                    }
                });
    }

    /**
     * 射线法判断点是否在多边形内
     *
     * @param polygon
     * @param point
     * @return
     */
    public static boolean isPolygonContainsPoint(List<Double[]> polygon, Double[] point) {
        // Counts how many polygon edges cross a ray running from point toward larger x; an odd
        // count means inside. Index 0 is x (longitude) and index 1 is y (latitude).
        int iCross = 0;
        for (int i = 0; i < polygon.size(); i++) {
            Double[] p1 = polygon.get(i);
            // The modulo closes the ring by pairing the last vertex with the first.
            Double[] p2 = polygon.get((i + 1) % polygon.size());
            // Horizontal edges are skipped, which also prevents a division by zero below.
            if (p1[1].equals(p2[1]))
                continue;
            if (point[1] < Math.min(p1[1], p2[1]))
                continue;
            // The half-open range [min, max) counts a vertex shared by two edges only once.
            if (point[1] >= Math.max(p1[1], p2[1]))
                continue;
            // y是否在p1p2之间
            double x = (point[1] - p1[1]) * (p2[0] - p1[0]) / (p2[1] - p1[1])
                    + p1[0];
            // x is where the edge meets the point's y level; only crossings to the right of the
            // point are counted.
            if (x > point[0])
                iCross++;
        }
        // Example: for the square (0,0),(2,0),(2,2),(0,2) and point (1,1), only the edge at x=2
        // lies to the right, so there is one crossing and the point is inside. An empty list gives
        // zero crossings, so the point is outside.
        return iCross % 2 == 1;

    }
}
