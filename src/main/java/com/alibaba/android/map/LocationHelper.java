/*
 * Obtains the device location through an AMap location client and reverse-geocodes coordinates
 * into an AOI through backend APIs. startLocation opens a run with a fresh section id and cleared
 * per-run state, and onLocationChanged reports the first result of each run once, keeps a last
 * location, and ends the run in single-shot mode or on a GPS fix. stopLocation, also fired by a
 * 15-second timeout in continuous mode, reports that last location. Static lookups run on RxJava's
 * io scheduler, while instance lookups run on a private handler thread; both deliver results on
 * the main thread. Callbacks are read when events arrive, and destroy releases the client and ends
 * the thread.
 */
package com.alibaba.android.map;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.LocationCallback;
import com.alibaba.android.map.ReGeocodeListCallback;
import com.alibaba.android.map.ReGeoCallback;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.api.AoiRegeoApi;
import com.alibaba.android.rainbow_data_remote.api.AoiRegeoListApi;
import com.alibaba.android.rainbow_data_remote.api.AoiRegeoWithoutTokenApi;
import com.alibaba.android.rainbow_data_remote.api.GetAoiByIdApi;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoListVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//定位选择aoi
public class LocationHelper implements AMapLocationListener {
    private static final String TAG = "AMapLocationHelper";
    /**
     * Section reported for single-shot runs and for lookups made without a section.
     */
    public static final int INVALID_ID = -1;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
    private AMapLocationClientOption clientOption;
    /**
     * Fixed at construction; decides whether a run stops after its first callback and which
     * section id is reported.
     */
    private final boolean onceLocation;
    /**
     * regeoHandler runs blocking network requests one at a time off the main thread; mainHandler
     * delivers callbacks and the timeout.
     */
    private Handler regeoHandler, mainHandler;

    /**
     * Marks a run in progress; getAndSet in startLocation makes the check and claim one atomic
     * step so two starts cannot both proceed.
     */
    private AtomicBoolean locating = new AtomicBoolean(false);
    private Runnable timeoutRunnable = this::stopLocation;

    //回调
    private LocationCallback locationCallback;
    private ReGeoCallback reGeoCallback;

    /**
     * Incremented at each started run, so the first run reports 101; lets callers tell results of
     * different runs apart.
     */
    private int sectionId = 100;
    /**
     * Read once here; true only when both the dev-mode flag and the location preference are set.
     */
    private boolean developerMode = false;
    private AMapLocation lastLocation;

    public LocationHelper() {
        this(true);
    }

    public LocationHelper(boolean onceLocation) {
        this.notified = false;
        locationClient = new AMapLocationClient(RBApplication.getInstance().getApplicationContext());
        locationClient.setLocationListener(this);
        this.onceLocation = onceLocation;
        initOption(onceLocation);
        locationClient.setLocationOption(clientOption);
        // This thread lives until destroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("threadRegeo");
        handlerThread.start();
        regeoHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        developerMode = PreferenceUtils.getInstance().isDevMode(false)
                && PreferenceUtils.getInstance().getBoolean("developer_mode_location", false);

    }

    /**
     * HTTP timeout is 30000 ms and the interval between fixes in continuous mode is 20000 ms; mock
     * locations are refused.
     */
    private void initOption(boolean onceLocation) {
        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(locationMode);
        clientOption.setOnceLocation(onceLocation);
        clientOption.setOnceLocationLatest(false);
        clientOption.setMockEnable(false);
        clientOption.setHttpTimeOut(30000);
        clientOption.setInterval(20000);
    }

    /**
     * Ray casting: counts polygon edges that a horizontal ray from the point toward larger index-0
     * values crosses; an odd count means inside. The modulo closes the polygon by joining the last
     * vertex to the first, and an empty list yields false. Example: square (0,0),(2,0),(2,2),(0,2)
     * and point (1,1): only edge (2,0)-(2,2) crosses at x=2 > 1, so the sum is 1 and the point is
     * inside.
     */
    public static boolean isPolygonContainsPoint(List<Double[]> pointList, Double[] point) {
        int sum = 0;
        for (int i = 0; i < pointList.size(); i++) {
            Double[] begin = pointList.get(i);
            Double[] end = pointList.get((i + 1) % pointList.size());
            // 跳过水平边
            if (begin[1].equals(end[1])) continue;

            // The half-open range min <= y < max keeps a vertex shared by two edges from being
            // counted twice.
            if (point[1] < Math.min(begin[1], end[1])) continue;

            if (point[1] >= Math.max(begin[1], end[1])) continue;

            // Linear interpolation gives the index-0 coordinate where this edge meets the point's
            // index-1 value; horizontal edges were skipped above, so the divisor is never zero.
            double x = (point[1] - begin[1]) * (end[0] - begin[0]) / (end[1] - begin[1]) + begin[0];
            if (x > point[0]) sum++;
        }
        return sum % 2 == 1;
    }

    /**
     * Every static lookup reports section -1, and the null check on the callback runs on the main
     * thread after the request completes.
     */
    public static void reGeocodeSearchAoi(double latitude, double longitude, final ReGeoCallback callback) {
        Observable.fromCallable(() -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("lng", Double.toString(longitude));
            paramMap.put("lat", Double.toString(latitude));
            return (AoiRegeoVo) ApiRequestProxy.acquireVO(new AoiRegeoApi(), paramMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (callback != null) {
                        callback.onReGeoSearchResult(-1, vo);
                    }
                });
    }

    /**
     * Optional sub-location ids go through fillMapIfNOTEmpty, so the request differs from the
     * plain coordinate lookup only by the ids supplied.
     */
    public static void reGeocodeSearchAoiWithPoi(double latitude, double longitude, String swId, String swBd, String swFloor, String swStore, String ibeaconId, final ReGeoCallback callback) {
        Observable.fromCallable(() -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("lng", Double.toString(longitude));
            paramMap.put("lat", Double.toString(latitude));
            //百米网格
            ApiRequestProxy.fillMapIfNOTEmpty(paramMap, "swId", swId);
            //商街
            ApiRequestProxy.fillMapIfNOTEmpty(paramMap, "swBd", swBd);
            //楼层
            ApiRequestProxy.fillMapIfNOTEmpty(paramMap, "swFloor", swFloor);
            //商户
            ApiRequestProxy.fillMapIfNOTEmpty(paramMap, "swStore", swStore);
            //蓝牙设备
            ApiRequestProxy.fillMapIfNOTEmpty(paramMap, "ibeaconId", ibeaconId);
            return (AoiRegeoVo) ApiRequestProxy.acquireVO(new AoiRegeoApi(), paramMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (callback != null) {
                        callback.onReGeoSearchResult(-1, vo);
                    }
                });
    }

    /**
     * Looks up by AOI id instead of coordinates; delivery matches the coordinate lookups.
     */
    public static void reGeocodeSearchAoiById(String aoiId, final ReGeoCallback callback) {
        Observable.fromCallable(() -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("aoiId", aoiId);
            return (AoiRegeoVo) ApiRequestProxy.acquireVO(new GetAoiByIdApi(), paramMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (callback != null) {
                        callback.onReGeoSearchResult(-1, vo);
                    }
                });
    }

    /**
     * Returns a list result through ReGeocodeListCallback rather than ReGeoCallback.
     */
    public static void reGeocodeSearchAoiList(double latitude, double longitude, final ReGeocodeListCallback callback) {
        Observable.fromCallable(() -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("lng", Double.toString(longitude));
            paramMap.put("lat", Double.toString(latitude));
            return (AoiRegeoListVO) ApiRequestProxy.acquireVO(new AoiRegeoListApi(), paramMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (callback != null) {
                        callback.onReGeocodeListResult(-1, vo);
                    }
                });
    }

    /**
     * Used by the instance overloads when there is no access token.
     */
    public static void reGeocodeSearchAoiWithoutToken(double latitude, double longitude, final ReGeoCallback callback) {
        Observable.fromCallable(() -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("lng", Double.toString(longitude));
            paramMap.put("lat", Double.toString(latitude));
            return (AoiRegeoVo) ApiRequestProxy.acquireVO(new AoiRegeoWithoutTokenApi(), paramMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    if (callback != null) {
                        callback.onReGeoSearchResult(-1, it);
                    }
                });
    }

    /**
     * Afterwards locationClient is null, so startLocation does nothing; quitSafely lets requests
     * already due on the handler thread finish before the thread ends.
     */
    public void destroy() {
        locationClient.unRegisterLocationListener(this);
        locationClient.onDestroy();
        locationClient = null;
        regeoHandler.getLooper().quitSafely();
    }

    public int getSectionId() {
        return sectionId;
    }

    public boolean isLocating() {
        return locating.get();
    }

    /**
     * Ensures onLocated fires only for the first callback of each run; startLocation resets it.
     */
    private boolean notified;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is still passed to onLocated below if it is the run's first result.
        if (aMapLocation == null) {
            LogUtils.e(TAG, "mLocationListener location changed, location is null");
        } else {
            LogUtils.i(TAG, "mLocationListener location changed, error code = " + aMapLocation.getErrorCode() + ", provider = " + aMapLocation.getProvider() + ", callback = " + locationCallback);
            // Replaces the fix with coordinates stored as strings in preferences.
            if (developerMode) {
                aMapLocation.setLongitude(Double.parseDouble(PreferenceUtils.getInstance().getString("developer_mode_longitude")));
                aMapLocation.setLatitude(Double.parseDouble(PreferenceUtils.getInstance().getString("developer_mode_latitude")));
            }
        }
        LogUtils.w(TAG, "location changed location: " + aMapLocation + ", notified ? " + notified);
        // The first result is reported even when its error code marks a failure.
        if (locationCallback != null && !notified) {
            notified = true;
            locationCallback.onLocated(onceLocation ? INVALID_ID : sectionId, aMapLocation);
        }
        // Keeps the first result even if failed, then only successes replace it: fail, success,
        // fail leaves the success stored.
        if (aMapLocation != null && (lastLocation == null || aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS)) {
            // 如果没有一次成功 或者 每次成功 均进行记录
            lastLocation = aMapLocation;
        }
        //执行一次或者返回位置为gps
        if (onceLocation || (aMapLocation != null && ("gps".equalsIgnoreCase(aMapLocation.getProvider())))) {
            // In continuous mode a GPS-provider fix ends the run before the timeout.
            stopLocation();
        }
    }

    /**
     * The guard makes repeat calls, such as the timeout firing after an earlier stop, report
     * nothing twice. The reported location may be null or a failed fix.
     */
    public void stopLocation() {
        if (!locating.get()) {
            return;
        }
        locating.set(false);
        LogUtils.i(TAG, "stopLocation...");
        if (locationClient != null) {
            locationClient.stopLocation();
        }

        if (locationCallback != null) {
            locationCallback.onLocationStopped(onceLocation ? INVALID_ID : sectionId, lastLocation);
        }
    }

    /**
     * Unlike the static variant, the sub-location keys are sent as empty strings. The callback is
     * checked before posting and again on the main thread, because setCallback may have replaced
     * it meanwhile.
     */
    public void reGeocodeSearchAoi(int section, double latitude, double longitude) {
        regeoHandler.post(() -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("lng", Double.toString(longitude));
            paramMap.put("lat", Double.toString(latitude));
            paramMap.put("swId", "");
            paramMap.put("swBd", "");
            paramMap.put("swFloor", "");
            paramMap.put("swStore", "");
            paramMap.put("ibeaconId", "");
            AoiRegeoVo vo = (AoiRegeoVo) ApiRequestProxy.acquireVO(new AoiRegeoApi(), paramMap, null);
            //主线程回调
            if (reGeoCallback != null) {
                mainHandler.post(() -> {
                    //因有可能在这个时间段内 reGeoCallback 改变了，重新进行判断
                    if (reGeoCallback != null) {
                        reGeoCallback.onReGeoSearchResult(section, vo);
                    }
                });
            }
        });
    }

    /**
     * A null location is ignored. Without a token the tokenless static call is used, which reports
     * -1 instead of the given section.
     */
    public void reGeocodeSearchAoi(int section, AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
                reGeocodeSearchAoiWithoutToken(
                        aMapLocation.getLatitude(),
                        aMapLocation.getLongitude(), reGeoCallback);
            } else {
                reGeocodeSearchAoi(section, aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }
    }

    /**
     * Same token choice as above, using INVALID_ID as the section.
     */
    public void reGeocodeSearchAoi(double latitude, double longitude) {
        if (TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            reGeocodeSearchAoiWithoutToken(latitude, longitude, reGeoCallback);
        } else {
            reGeocodeSearchAoi(INVALID_ID, latitude, longitude);
        }
    }

    public void setCallback(LocationCallback locationCallback, ReGeoCallback reGeoCallback) {
        this.locationCallback = locationCallback;
        this.reGeoCallback = reGeoCallback;
    }

    /**
     * Runs only when a client exists and no run is active; with no activity on the stack it
     * releases the flag and aborts. Per-run state is reset before the client starts so results of
     * the previous run are not reused.
     */
    public void startLocation() {
        LogUtils.w(TAG, "startLocation...");
        if (locationClient != null && !locating.getAndSet(true)) {
            if (ActivityStack.getInstance().getActivityCount() <= 0) {
                LogUtils.i(TAG, "getActivityCount 0");
                locating.set(false);
                return;
            }
            sectionId++;
            notified = false;
            lastLocation = null; // 每次启动 则为null
            locationClient.startLocation();

            if (!onceLocation) {
                // Any pending timeout is removed before scheduling a new 15000 ms one, so only the
                // latest run's timeout fires.
                mainHandler.removeCallbacks(timeoutRunnable);
                mainHandler.postDelayed(timeoutRunnable, 15000);
            }
        }
    }

}
