/*
 * Keeps one shared location state for the app: locator takes a fix, a successful fix is
 * reverse-geocoded, and reGeoCallback stores the returned AoiBean and calls onLocationCompleted,
 * which drains pendingCallbacks and posts AoiChangedEvent and LocationCompleteEvent on the
 * EventBus. When locator's fix fails with a code other than 12 or 4, gpsLocator is tried and its
 * coordinates go through the same reverse-geocode path. A user-chosen AOI overlays the located one
 * in many getters until it expires after cacheDuration or a new fix lands more than
 * DISTANCE_THRESHOLD_METERS away. Static helpers cover permission checks, AOI comparison and
 * coordinate formatting, and per-city chosen AOI ids persist in preferences as JSON.
 */
package com.alibaba.android.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.LocationCallback;
import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.map.ReGeoCallback;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.event.LocationCompleteEvent;
import com.alibaba.android.luffy.biz.home.feed.event.AoiChangedEvent;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.ProcessUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.UserEventTriggerApi;
import com.alibaba.android.rainbow_data_remote.model.UserEventTriggerVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.model.bean.WeatherInfo;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 高德地图管理器
 *
 * @description: 定位、搜索地图的功能的管理类
 */
public class AMapManager {

    private static final String TAG = "AMapManager";

    private static final String LBS_TAG = "lbs";

    /**
     * Context from the first getInstance call; later calls with another context do not replace it,
     * because the singleton is built only once.
     */
    private final Context context;

    public static final int LOCATE_TIMEOUT = 2000;
    /**
     * A user selection is cleared in onLocationCompleted when the new fix is farther than this
     * from it, unless dev mode is on.
     */
    public static final int DISTANCE_THRESHOLD_METERS = 500;
    private static final float DEFAULT_DISTANCE = 100000f;

    /**
     * 无效的 aoi id
     */
    public static final String INVALID_AOI_ID = "-1";

    /**
     * 错误码：自动定位中，等待上一次请求返回
     * {@link #refreshLocation}
     */
    public static final int ERROR_LOCATING = -256;
    /**
     * 错误码：定位相关服务未启动
     * {@link #refreshLocation}
     */
    public static final int ERROR_SERVICE_DISABLED = -257;
    /**
     * 错误码：服务器请求逆地址编码失败
     * {@link #refreshLocation}
     */
    public static final int ERROR_SERVER = -258;

    /**
     * 定位位置初始化值
     */
    public static final double INVALID_COORDINATE = -1;

    // 定位周期2分钟
    private static final int LOCATION_INTERVAL = 2 * 60 * 1000;
    /**
     * RefreshHandler acts on this message only while the app is on top; refreshLocation removes
     * any queued copy before it starts a fix.
     */
    private static final int MSG_REFRESH = 0;

    // 缓存时间是5分钟之内
    private final long cacheDuration = 5 * 60 * 1000;

    /**
     * 用户申请权限的请求码，AMapManager里面使用
     */
    private final static int PERMISSION_REQUEST_CODE = 32;

    /**
     * 反馈当前位置信息
     */
    private RegeocodeAddress regeocodeAddress;

    /**
     * City of the located AOI, set from the reverse-geocode bean; the city of a user selection is
     * kept apart in userSelectedCity.
     */
    private String city;

    /**
     * 定位结果的aoi
     */
    private AoiBean locatedAoi;

    /**
     * 上一次定位结果的aoi
     */
    private AoiBean previousAoi;

    /*
     * 当地天气信息
     */
    private WeatherInfo weatherInfo;

    /**
     * 用户选择的aoi
     */
    private AoiBean userSelectedAoi;
    /**
     * Cleared on expiry only; cacheUserSelection does not set it.
     */
    private String userSelectedKey;
    /**
     * Taken from elapsedRealtime, so wall-clock changes do not shorten or lengthen the selection
     * window.
     */
    private long userSelectedTime;
    private String userSelectedCity;
    private LatLng userSelectedLatlng;
    /**
     * Built in setUserSelectedAoi from the fix that was current at selection time;
     * onLocationCompleted measures the new fix against its getLocation() point.
     */
    private AoiLocationInfo userSelectedAoiInfo;
    /**
     * 最近一次定位
     */
    private AMapLocation lastLocation;

    /**
     * Runs on the main looper, so a refresh it triggers starts from the main thread.
     */
    private RefreshHandler refreshHandler;

    /*
     * 用户真实位置
     */
    private double longitude = INVALID_COORDINATE;
    /**
     * Together with longitude, this starts at INVALID_COORDINATE, so isInvalidLocation holds
     * before any fix; the getters fall back to these two only while lastLocation is null.
     */
    private double latitude = INVALID_COORDINATE;

    /**
     * 是否还没有定位结果
     */
    private boolean nullLocation = true;

    /**
     * 定位到的地点名称
     */
    private String aoiName;

    /**
     * 定位的start系统时间
     */
    private long locateStartTime;

    /**
     * Drives the primary fix and the reverse-geocode request; its callbacks are locationCallback
     * and reGeoCallback.
     */
    private LocationHelper locator;

    /**
     * Fallback locator, used only when the primary fix fails with a code that does not skip it.
     */
    private GoogleLocationHelper gpsLocator;

    /**
     * Callbacks waiting for the current fix; they are drained first-in first-out by
     * onLocationCompleted or notifyLocationFailed, and each poll removes the callback, so each
     * registration is answered once.
     */
    private ConcurrentLinkedDeque<LocationCallback2> pendingCallbacks;

    // 定位中时等待重新定位的回调
    private LocationCallback2 pendingCallback;

    private boolean aoiLightable = false;

    private static AMapManager instance;

    /**
     * Callbacks are wired before anything can start a fix, and loadAoiMap must run here because
     * saveAoiId uses aoiIdMap, which stays null until it is loaded.
     */
    @SuppressLint("NewApi")
    private AMapManager(Context context) {
        this.context = context;
        this.locator = new LocationHelper(false);
        locator.setCallback(locationCallback, reGeoCallback);
        pendingCallbacks = new ConcurrentLinkedDeque<>();
        gpsLocator = new GoogleLocationHelper();
        gpsLocator.setCallback(gpsCallback);
        refreshHandler = new RefreshHandler();

        loadAoiMap();
    }

    /**
     * Drops refresh messages when the app is not on top, so no fix is started in the background
     * from this path.
     */
    private class RefreshHandler extends Handler {
        public RefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH && ProcessUtils.isCurrentTop(context, false)) {
                refreshLocation(null);
            }
        }
    }

    /**
     * Returns false in every case.
     */
    public boolean isLocationRefreshable() {
        return false;
    }

    /**
     * A null result is reported as failure code 8, and a result without a bean as ERROR_SERVER
     * with the server's message; only a bean reaches onLocationCompleted, with the requestId
     * passed through unchanged.
     */
    public ReGeoCallback reGeoCallback = new ReGeoCallback() {
        @Override
        public void onReGeoSearchResult(int requestId, AoiRegeoVo result) {
            if (result == null) {
                notifyLocationFailed(8, "server error", requestId);
                return;
            }

            AoiBean bean = result.getBean();
            if (bean == null) {
                notifyLocationFailed(ERROR_SERVER, result.getErrorMsg(), requestId);
                return;
            }
            LogUtils.i(TAG, "geo founded form server, aoi vo: " + bean.toString());

            // The old value is shifted into previousAoi before it is overwritten.
            // onLocationCompleted compares the two to decide whether to post AoiChangedEvent.
            previousAoi = locatedAoi;
            locatedAoi = bean;

            aoiName = bean.getAoiName();
            // The located city is updated together with the AOI, so getCityAoiName and
            // getUploadLocationString pair the new name with the new city.
            setCity(bean.getCity());
            onLocationCompleted(requestId);
        }
    };


    /**
     * 高德地图定位接口
     */
    public LocationCallback locationCallback = new LocationCallback() {
        // Error fixes are ignored here; failures are handled once in onLocationStopped. Storing
        // the location before geocoding lets onLocationStopped see the same object and skip a
        // second request.
        @Override
        public void onLocated(int requestId, AMapLocation location) {
            LogUtils.w(TAG, "LocationCallback location: " + location);
            if (location != null && location.getErrorCode() == 0) {
                lastLocation = location;
                locator.reGeocodeSearchAoi(requestId, location);
            }
        }

        @Override
        public void onLocationStopped(int requestId, AMapLocation location) {
            // A refresh posted during the fix wins: the stopped location is dropped and a new fix
            // starts for the posted callback, with the slot cleared afterwards.
            if (pendingCallback != null) {
                refreshLocation(pendingCallback);
                pendingCallback = null;
                return;
            }

            boolean isLocationSuccess = location != null && location.getErrorCode() == 0;
            // 定位失败
            if (!isLocationSuccess) {
                // A null location is reported with code 8 and the reason "unknwn".
                int code = location == null ? 8 : location.getErrorCode();
                String reason = location == null ? "unknwn" : location.getErrorInfo();
                // Codes 12 and 4 end the attempt and notify the queued callbacks; any other code
                // hands the same requestId to gpsLocator, whose result takes the reverse-geocode
                // path.
                boolean skipGPS = code == 12 || code == 4;
                if (skipGPS) {
                    notifyLocationFailed(code, reason, requestId);
                } else {
                    // 高德定位失败，请求 gps
                    gpsLocator.getLocation(requestId);
                }
                return;
            }

            // 1 同上次结果一致时，不触发 geo
            if (lastLocation == location) {
                // Same object that onLocated already stored and sent for reverse geocoding, so a
                // second request is not made.
                return;
            }
            // 2 aoi name 相同就不触发 geo
            if (lastLocation != null && lastLocation.getAoiName() != null
                    && lastLocation.getAoiName().equals(location.getAoiName())) {
                // With the same AOI name as the previous fix, no geocode is run and the queued
                // callbacks are not answered on this path; they wait for a later completion or
                // failure.
                return;
            }
            lastLocation = location;

            // 3 获取 geo 详细地址
            locator.reGeocodeSearchAoi(requestId, location);

        }
    };

    /**
     * 系统定位，回调结果
     */
    private GoogleLocationHelper.LocationCallback gpsCallback = new GoogleLocationHelper.LocationCallback() {

        // The helper takes latitude first, so the arguments are swapped relative to this
        // callback's parameters.
        @Override
        public void location(int requestId, double longit, double lat) {
            // 获取 geo 详细地址
            locator.reGeocodeSearchAoi(requestId, lat, longit);
            // These are read by the getters only while lastLocation is null; otherwise an earlier
            // primary fix still wins.
            longitude = longit;
            latitude = lat;
        }

        // Failure is reported with code 8 and requestId -1, not the id of the request that failed.
        @Override
        public void onError(int errorCode, String message) {
            LogUtils.e(TAG, "get location failed error code: " + errorCode);
            notifyLocationFailed(8, message, -1);
        }
    };

    /**
     * Runs after a reverse-geocode result has been stored. It may first drop a stale user
     * selection, marks the location as known, reports the AOI to the server, answers every queued
     * callback with success, and posts AoiChangedEvent only when the current AOI key differs from
     * the previous located one. LocationCompleteEvent is posted every time.
     */
    @SuppressLint("NewApi")
    private void onLocationCompleted(int requestId) {
        // 判断是否清空 user selection

        boolean devMode = PreferenceUtils.getInstance().isDevMode(false);
        // 定位移动 500 M，清空 user selection
        if (userSelectedAoiInfo != null) {
            // Compares the newest fix against the selection's stored point. With the 500 m
            // threshold, a point 600 m away clears the selection and one 400 m away keeps it.
            LatLng previousLatlng = MapUtils.convertToLatLng(lastLocation);
            LatLng currentLatlng = userSelectedAoiInfo.getLocation();
            if (!devMode && AMapUtils.calculateLineDistance(previousLatlng, currentLatlng) > DISTANCE_THRESHOLD_METERS) {
                // The event is not posted here because the key comparison below decides whether
                // AoiChangedEvent is sent.
                clearUserSelectedAoi(false);
            }
        }
        // ok，真实位置非空
        nullLocation = false;

        // Taken after the clear above, so it is the user selection only if that selection survived
        // both the distance check and expiry.
        AoiBean currentAoi = getCurrentAoi();
        String currentKey = getAoiKey(currentAoi);
        // previousAoi is the located AOI before this result; with a live user selection, the
        // comparison is between the selection and that older located AOI.
        String previousKey = getAoiKey(previousAoi);
        LogUtils.i(TAG, "location completed, new aoi is " + currentKey + ", before: " + previousKey);


        // Only schedules the upload on an IO thread and returns, so callbacks below are not
        // delayed by the network.
        sendUserEventTrigger();

        // 依次回调， 清空 callbacks
        while (pendingCallbacks.size() > 0) {
            // Every waiting callback gets success with code 0 and "OK" and the requestId of this
            // result.
            pendingCallbacks.pollFirst().onCompleted(true, 0, "OK", requestId);
        }

        String beforeKey = currentKey == null ? "" : currentKey;
        LogUtils.i(TAG, "onLocationCompleted " + previousAoi + ", " + previousKey + ", " + beforeKey);
        // currentAoi 发生变化的时候才会通知
        if (previousAoi == null || !previousKey.equals(beforeKey)) {
            EventBus.getDefault().post(new AoiChangedEvent(requestId));
        }

        // 通知定位完成
        EventBus.getDefault().post(new LocationCompleteEvent());

        // 上报定位耗时
        long cost = System.currentTimeMillis() - locateStartTime;
        // Measured on the wall clock from refreshLocation; a difference that is not positive, such
        // as after the clock moves back, is not reported.
        if (cost > 0) {
            AnalyticsTracker.reportAoiLoadTime(cost);
        }
    }

    /**
     * Every queued callback receives the same code and reason; the deque is empty afterwards.
     */
    private void notifyLocationFailed(int code, String reason, int requestId) {
        LogUtils.w(TAG, "location failed, code: " + code);
        while (pendingCallbacks.size() > 0) {
            pendingCallbacks.pollFirst().onCompleted(false, code, reason, requestId);
        }
    }

    /**
     * One entry per city, so a later choice in the same city replaces the earlier id; the whole
     * map is serialized again on each call. bean must not be null.
     */
    private void saveAoiId(AoiBean bean, String city) {
        aoiIdMap.put(city, bean.getAoiId());

        String json = JSON.toJSONString(aoiIdMap);
        PreferenceUtils.getInstance().putString(STORAGE_KEY, json);
    }

    /**
     * The timestamp starts the expiry window even when the values are null, as in a clear.
     */
    private void cacheUserSelection(AoiBean aoiBean, String city, LatLng latLngCenter) {
        userSelectedAoi = aoiBean;
        userSelectedCity = city;
        userSelectedLatlng = latLngCenter;
        userSelectedTime = SystemClock.elapsedRealtime();
    }

    private void setCity(String city) {
        this.city = city;
    }

    /**
     * A selection expires 5 minutes after it was made. Expiry clears the selected fields and posts
     * AoiChangedEvent. userSelectedAoiInfo is not reset here.
     */
    private void expireUserSelectedAoi() {
        if (userSelectedAoi != null) {
            // Example: a selection made at elapsed 1,000,000 ms expires on any call at 1,300,000
            // ms or later, because 300,000 ms equals cacheDuration and the check uses
            // greater-or-equal.
            long duration = SystemClock.elapsedRealtime() - userSelectedTime;
            if (duration >= cacheDuration) {
                userSelectedTime = 0;
                userSelectedAoi = null;
                userSelectedKey = null;
                userSelectedCity = null;
                userSelectedLatlng = null;
                EventBus.getDefault().post(new AoiChangedEvent());
            }
        }
    }

    /**
     * Lets the address parts be used for length and replacement without null checks.
     */
    private String nonNullString(String str) {
        return str == null ? "" : str;
    }

    //搜索示例
    private void searchPoisInBounds() {
        PoiSearch.Query query = new PoiSearch.Query("", "080000", "");
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(context, query);

        List<LatLonPoint> points = new ArrayList<>();
        points.add(new LatLonPoint(30.326310, 120.334470));
        points.add(new LatLonPoint(30.328458, 120.352022));
        points.add(new LatLonPoint(30.325421, 120.352322));
        points.add(new LatLonPoint(30.325384, 120.350820));
        points.add(new LatLonPoint(30.318586, 120.350707));
        points.add(new LatLonPoint(30.318640, 120.345968));
        points.add(new LatLonPoint(30.315798, 120.345943));
        points.add(new LatLonPoint(30.315502, 120.334979));
        points.add(new LatLonPoint(30.326310, 120.334470));

        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(points);
        poiSearch.setBound(searchBound);

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                LogUtils.w("", poiResult.toString());
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                LogUtils.w("", poiItem.toString());
            }
        });

        poiSearch.searchPOIAsyn();

    }

    /**
     * Sorts in place by string order of the id, so "10" comes before "9".
     */
    private void sortAoiItems(List<AoiItem> aois) {
        Collections.sort(aois, (o1, o2) -> o1.getAoiId().compareTo(o2.getAoiId()));
    }

    /**
     * 按 aoi id 排序后拼接成列表的 key
     */
    private String getAoiItemListKey(List<AoiItem> aois) {
        // A null or empty list has no key; callers get null, not an empty string.
        if (aois == null || aois.size() == 0) {
            return null;
        }
        // Sorting a copy leaves the caller's list order untouched and makes the key independent of
        // input order: ids B then A give "A;B;".
        List<AoiItem> sorted = new ArrayList<>();
        sorted.addAll(aois);
        sortAoiItems(sorted);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sorted.size(); i++) {
            builder.append(sorted.get(i).getAoiId());
            builder.append(";");
            LogUtils.i(TAG, "getAoiItemListKey " + builder.toString());
        }
        return builder.toString();
    }

    private void resolveAoiName() {
        aoiName = getCityAoiName();
        // 如果取不到城市与 aoi 名称，就从 regeo 的地址中去掉省市区街道部分
        if (TextUtils.isEmpty(aoiName)&&regeocodeAddress!=null) {
            String formatAddress = regeocodeAddress.getFormatAddress();
            if (TextUtils.isEmpty(formatAddress)) {
                aoiName = "";
                return;
            }

            String province = nonNullString(regeocodeAddress.getProvince()); //获取省
            String c = nonNullString(regeocodeAddress.getCity()); //获取城市
            String dist = nonNullString(regeocodeAddress.getDistrict()); //获取区
            String town = nonNullString(regeocodeAddress.getTownship());//乡镇
            StreetNumber num = regeocodeAddress.getStreetNumber();//街道等门牌
            String streetNum = "";
            if (num != null) {
                streetNum = nonNullString(num.getStreet()) + nonNullString(num.getNumber());
            }

            String[] remove = {province, c, dist, town, streetNum};

            int length = remove.length;
            for (int i = 0; i < length && remove[i].length() < formatAddress.length(); i++) {
                formatAddress = formatAddress.replaceFirst(remove[i], "");
            }
            aoiName = formatAddress;
        }
    }


    /**
     * City name to the AOI id the user chose there; loaded in the constructor and written back by
     * saveAoiId.
     */
    private Map<String, String> aoiIdMap;
    private static final String STORAGE_KEY = "multi_aoi_map";

    /**
     * 加载各城市记录的aoi
     */
    @SuppressWarnings("unchecked")
    private void loadAoiMap() {
        // An empty stored value starts a new map, as does JSON that parses to null.
        String json = PreferenceUtils.getInstance().getString(STORAGE_KEY);
        if (TextUtils.isEmpty(json)) {
            aoiIdMap = new HashMap<>();
        } else {
            aoiIdMap = (Map<String, String>) JSON.parse(json);
            if (aoiIdMap == null) {
                aoiIdMap = new HashMap<>();
            }
        }
    }

    private AoiItem findAoiById(List<AoiItem> aois, String city) {
        String aoiId = aoiIdMap.get(city);
        if (TextUtils.isEmpty(aoiId)) {
            return null;
        }
        for (int i = 0; i < aois.size(); i++) {
            AoiItem aoi = aois.get(i);
            if (aoiId.equals(aoi.getAoiId())) {
                return aoi;
            }

        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls still build one instance.
     */
    public synchronized static AMapManager getInstance(Context context) {
        if (instance == null) {
            instance = new AMapManager(context);
        }
        return instance;
    }

    /**
     * Uses the application object, so the stored context is not tied to any activity.
     */
    public synchronized static AMapManager getInstance() {
        return getInstance(RBApplication.getInstance());
    }

    /**
     * Same reference or both null count as the same; otherwise the ids decide, and an empty or
     * null id matches only another empty or null id.
     */
    public static boolean isSameAoi(AoiBean a, AoiBean b) {
        if (a == b) {
            return true;
        }
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        if (TextUtils.isEmpty(a.getAoiId())) {
            return TextUtils.isEmpty(b.getAoiId());
        }
        return a.getAoiId().equals(b.getAoiId());
    }

    /**
     * Both beans must be non-null; the id and the name must then both be equal.
     */
    public static boolean isSamePoi(PoiBean a, PoiBean b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.getPoiId().equals(b.getPoiId()) &&
                a.getPoiName().equals(b.getPoiName());
    }

    /**
     * Rejects an empty id, the INVALID_AOI_ID value and the literal string "null".
     */
    public static boolean isValidAoiID(String aoiId){
        return (!TextUtils.isEmpty(aoiId)&&!aoiId.equals("-1")&&!aoiId.equals("null"));
    }

    /**
     * Builds a "degrees/1,minutes/1,milliseconds-of-seconds/1000" string and drops the sign.
     * Example: 10.25 gives "10/1," then 0.25 × 60 = 15 gives "15/1," then 0 × 60000 gives
     * "0/1000"; -10.25 gives the same.
     */
    public static String DMSConvert(double input) {
        boolean bool = input > 0;
        if (!bool) {
            input *= -1;
        }
        String d = (int) input + "/1,";
        input = (input % 1) * 60;
        d += (int) input + "/1,";
        input = (input % 1) * 60000;
        d += (int) input + "/1000";
        return d;
    }

    /**
     * Uses the top activity from ActivityStack and returns false when there is none.
     */
    public static boolean shouldShowRationaleDialog() {
        Activity context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            return false;
        }
        return (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * message is a string resource id. The positive button opens the permission settings, and the
     * negative one stores the ignore flag that isIgnoredLocationPermission reads.
     */
    public static void showLocationSettingsDialog(Context context, int message) {
        if (context == null) {
            return;
        }

        new CommonAlertDialog.Builder(context)
                .setTitle(R.string.cannot_locate)
                .setMessage(message)
                .setPositiveButton(R.string.goto_setting, view -> SettingActivity.toPermissionSetting(context))
                .setNegativeButton(R.string.ignore, view -> AMapManager.userIgnoredLocationPermission())
                .build()
                .show();
    }

    /**
     * Joins id and name with "-", so an id "id1" and name "Park" give "id1-Park"; a null field
     * appears as "null".
     */
    public static String getAoiKey(AoiBean loc) {
        if (loc == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(loc.getAoiId());
        builder.append("-");
        builder.append(loc.getAoiName());
        return builder.toString();
    }

    /**
     * 有没有拿到定位权限
     *
     * @return 拿到返回 true
     */
    public static boolean hasLocationPermission() {
        // Both fine and coarse permission must be granted; either one alone returns false.
        RBApplication context = RBApplication.getInstance();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求定位权限
     *
     * @param callback 权限回调
     */
    public static void requestLocationPermission(PermissionListener callback) {
        // Request code 32 identifies this request in the permission callback.
        AndPermission.with(RBApplication.getInstance()).requestCode(PERMISSION_REQUEST_CODE).permission(Permission.LOCATION).callback(callback).start();
    }

    /**
     * Defaults to false; it is set only by userIgnoredLocationPermission, and nothing here resets
     * it.
     */
    public static boolean isIgnoredLocationPermission() {
        return PreferenceUtils.getInstance().getBoolean(KEY_IGNORE, false);
    }

    /**
     * 记录用户忽略了定位权限
     */
    public static void userIgnoredLocationPermission() {
        PreferenceUtils.getInstance().putBoolean(KEY_IGNORE, true);
    }

    /**
     * A missing or empty country counts as inside China.
     */
    public static boolean isInChina(String country) {
        return TextUtils.isEmpty(country) || "中国".equals(country);
    }

    public static boolean isLocationServiceEnabled() {
        // 定位服务需要额外打开
        LocationManager locationManager = (LocationManager) (RBApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
        if (locationManager == null) {
            return false;
        }

        // One enabled provider, GPS or network, is enough.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Both values must be exactly -1, the INVALID_COORDINATE start value; (-1, 30) is valid.
     */
    public static boolean isInvalidLocation(double longitude, double latitude) {
        return Double.compare(longitude, -1) == 0 && Double.compare(latitude, -1) == 0;
    }

    /**
     * getCountry prefers the user selection, so this reflects the chosen AOI when there is one.
     */
    public boolean isInChina() {
        return isInChina(getCountry());
    }

    /**
     * 重置定位
     */
    public void refreshLocation(LocationCallback2 callback) {
        // Checks run in order: expiry, permission (code 12, requestId 0), location service
        // (ERROR_SERVICE_DISABLED), then a fix in progress. In the first two failures the callback
        // is answered but not queued. A null callback is allowed, as RefreshHandler passes one.
        LogUtils.i(TAG, "refreshLocation");
        // 顺手更新一下用户 aoi 选择的时间字段
        expireUserSelectedAoi();

        // 权限判断
        if (!hasLocationPermission()) {
            // The callback is not queued on this path, so it is not called again by a later fix.
            if (callback != null) {
                callback.onCompleted(false, 12, "no permission", 0);
            }
            return;
        }

        // 定位服务判断
        if (!isLocationServiceEnabled()) {
            if (callback != null) {
                callback.onCompleted(false, ERROR_SERVICE_DISABLED, "service disabled", 0);
            }
            return;
        }

        // 正在定位
        if (locator.isLocating()) {
            // The callback is answered at once with ERROR_LOCATING and is also queued, so it is
            // called a second time with the result of the running fix.
            if (callback != null) {
                callback.onCompleted(false, ERROR_LOCATING, "locating", locator.getSectionId());
                // 加入监听队列
                pendingCallbacks.add(callback);
            }
            LogUtils.i(TAG, "refreshLocation in progress return.");
            return;
        }

        // Queued before the fix starts, so even a fast result finds it in the deque.
        if (callback != null) {
            pendingCallbacks.add(callback);
        }

        // 记录定位开始时间
        locateStartTime = System.currentTimeMillis();
        // Drops a queued periodic refresh so it cannot start a second fix right after this one.
        refreshHandler.removeMessages(MSG_REFRESH);
        locator.startLocation();

    }

    /**
     * While a fix runs, the callback waits in the single pendingCallback slot, and
     * onLocationStopped then starts a new fix for it instead of using the running one.
     */
    public void postRefreshLocation(LocationCallback2 callback) {
        if (locator.isLocating()) {
            pendingCallback = callback;
            return;
        }
        refreshLocation(callback);
    }

    public boolean isLocating() {
        return locator.isLocating();
    }

    /**
     * Waits for the next completion or failure without starting a fix; adding the same listener
     * twice makes it get called twice.
     */
    public void addRequestLocationCallback(LocationCallback2 listener) {
        if (listener != null) {
            pendingCallbacks.add(listener);
        }
    }

    /**
     * The deque's remove takes out only the first matching entry.
     */
    public void removeRequestLocationCallback(LocationCallback2 listener) {
        if (listener != null) {
            try {
                pendingCallbacks.remove(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AoiBean getLocatedAoi() {
        return locatedAoi;
    }

    /**
     * Reading the selection can expire it and post AoiChangedEvent.
     */
    public AoiBean getCurrentAoi() {
        AoiBean userAoi = getUserSelectedAoi();
        return userAoi == null ? locatedAoi : userAoi;
    }

    /**
     * Returns the city that belongs to whichever AOI getCurrentAoi would return.
     */
    public String getAoiCity() {
        AoiBean userAoi = getUserSelectedAoi();
        return userAoi == null ? city : userSelectedCity;
    }

    /**
     * When isMonkeyEnv is on, a fixed id is returned. Otherwise the selection, then the located
     * AOI, then an empty string.
     */
    public String getAoiID() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "CUST000002";
        }
        AoiBean userSelectedAoi = getUserSelectedAoi();
        return userSelectedAoi != null ? userSelectedAoi.getAoiId() : locatedAoi != null ? locatedAoi.getAoiId() : "";
    }

    /**
     * Ignores any user selection and uses the located AOI only, as getAoiTypeImage does.
     */
    public String getAoiImage() {
        return locatedAoi != null ? locatedAoi.getAoiImage() : "";
    }

    /**
     * Same priority as getAoiID: fixed value when isMonkeyEnv is on, then selection, then located
     * AOI, then an empty string.
     */
    public String getAoiName() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "巴拿山";
        }
        AoiBean userSelectedAoi = getUserSelectedAoi();
        if (userSelectedAoi != null) {
            return userSelectedAoi.getAoiName();
        }
        return locatedAoi != null ? locatedAoi.getAoiName() : "";
    }

    public String getAoiTypeImage() {
        return locatedAoi != null ? locatedAoi.getTypeImage() : "";
    }

    /**
     * 如果未启动定位搜索信息等等，有可能返回空
     *
     * @return 地址名称
     */

    public String getLocationName() {
        // Reading the selection first can expire it, so the fallback to aoiName is taken once five
        // minutes have passed.
        AoiBean userSelectedAoi = getUserSelectedAoi();
        if (userSelectedAoi != null) {
            return userSelectedAoi.getAoiName();
        }

        // Set from the reverse-geocode bean; null before the first result.
        return aoiName;
    }

    /**
     * True until the first completed fix; setUserSelectedAoi sets it true again only when both the
     * selection and the located AOI are null.
     */
    public boolean isNullLocation() {
        return nullLocation;
    }

    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    /**
     * Stores the id for the city first, then replaces the located AOI, not the user selection.
     * previousAoi is not shifted, so the next onLocationCompleted still compares against the AOI
     * located earlier.
     */
    public void chooseAoi(AoiBean aoi, String city) {
        saveAoiId(aoi, city);
        // An AOI with the same id as the current located one posts no event and leaves locatedAoi
        // as it is.
        if (aoi != null && locatedAoi != null && aoi.getAoiId() != null && aoi.getAoiId().equals(locatedAoi.getAoiId())) {
            return;
        }
        locatedAoi = aoi;
        EventBus.getDefault().post(new AoiChangedEvent());
    }

    /**
     * Priority: fixed value when isMonkeyEnv is on, then the selection's point, then the selected
     * bean's coordinate, then the last fix, then the stored longitude, which is -1 before any fix.
     */
    public double getLongitude() {

        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return 107.996066;
        }
        LatLng latLng = getUserSelectedLatlng();
        if (latLng != null) {
            return latLng.longitude;
        }
        AoiBean aoiBean = getUserSelectedAoi();
        if (aoiBean != null) {
            return aoiBean.getLongitude();
        }
        // A fallback coordinate from gpsLocator shows here only while lastLocation is null.
        return lastLocation != null ? lastLocation.getLongitude() : longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return 15.970456;
        }
        LatLng latLng = getUserSelectedLatlng();
        if (latLng != null) {
            return latLng.latitude;
        }
        AoiBean aoiBean = getUserSelectedAoi();
        if (aoiBean != null) {
            return aoiBean.getLatitude();
        }
        return lastLocation != null ? lastLocation.getLatitude() : latitude;
    }

    /**
     * Ignores any user selection, giving the device position for distance or upload uses.
     */
    public double getLocatedLongitude() {
        return lastLocation != null ? lastLocation.getLongitude() : longitude;
    }

    public double getLocatedLatitude() {
        return lastLocation != null ? lastLocation.getLatitude() : latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * The name is paired with its own city: the selected name with userSelectedCity, the located
     * name with city.
     */
    public String getCityAoiName() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "巴拿山";
        }
        AoiBean aoiBean = getUserSelectedAoi();
        String aoiName;
        if (aoiBean != null) {
            aoiName = aoiBean.getAoiName();
            return StringUtils.combineCityAndAoiName(userSelectedCity, aoiName);
        }
        aoiName = locatedAoi != null ? locatedAoi.getAoiName() : "";
        return StringUtils.combineCityAndAoiName(city, aoiName);
    }

    /**
     * Priority: the selected AOI's code, then a non-empty code from regeocodeAddress, then from
     * the located AOI, then from the last fix, which may itself be null.
     */
    public String getAdCode() {
        AoiBean userSelectedAoi = getUserSelectedAoi();
        if (userSelectedAoi != null) {
            return userSelectedAoi.getAdcode();
        }

        if (regeocodeAddress != null && !TextUtils.isEmpty(regeocodeAddress.getAdCode())) {
            return regeocodeAddress.getAdCode();
        }

        if (locatedAoi != null && !TextUtils.isEmpty(locatedAoi.getAdcode())) {
            return locatedAoi.getAdcode();
        }

        if (lastLocation != null) {
            return lastLocation.getAdCode();
        }

        return "";

    }

    /**
     * Same pattern as getDistrict, getTownship and getCountry: fixed value when isMonkeyEnv is on,
     * then the selected AOI, then the located AOI, then an empty string.
     */
    public String getProvince() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "越南";
        }
        AoiBean aoiBean = getUserSelectedAoi();
        if (aoiBean != null) {
            return aoiBean.getProvince();
        }

        AoiBean locatedAoi = this.locatedAoi;
        if (locatedAoi != null) {
            return locatedAoi.getProvince();
        }
        return "";
    }

    public String getDistrict() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "越南";
        }
        AoiBean aoiBean = getUserSelectedAoi();
        if (aoiBean != null) {
            return aoiBean.getDistrict();
        }

        AoiBean locatedAoi = this.locatedAoi;
        if (locatedAoi != null) {
            return locatedAoi.getDistrict();
        }
        return "";
    }

    public String getTownship() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "越南";
        }
        AoiBean aoiBean = getUserSelectedAoi();
        if (aoiBean != null) {
            return aoiBean.getTownship();
        }

        AoiBean locatedAoi = this.locatedAoi;
        if (locatedAoi != null) {
            return locatedAoi.getTownship();
        }
        return "";
    }

    public String getCountry() {
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "越南";
        }
        AoiBean aoiBean = getUserSelectedAoi();
        if (aoiBean != null) {
            return aoiBean.getCountry();
        }

        AoiBean locatedAoi = this.locatedAoi;
        if (locatedAoi != null) {
            return locatedAoi.getCountry();
        }
        return "";
    }

    /**
     * The AOI id is read on the calling thread, but the coordinates and location name are read
     * later on the IO thread, so they can reflect a selection made in between.
     */
    public void sendUserEventTrigger() {
        String aoiID = getAoiID();

        // Nothing is sent without both a user id and an access token.
        if (TextUtils.isEmpty(UserManager.getInstance().getUid()) ||
                (TextUtils.isEmpty(UserManager.getInstance().getAccessToken()))) {
            return;
        }

        Observable.fromCallable(() -> {
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("eventName", "reg");
            double lonDegree = getLongitude();
            double latnDegree = getLatitude();
            JSONObject extInfo = new JSONObject();
            extInfo.put("loc", lonDegree + "," + latnDegree);
            // Ids rejected by isValidAoiID are sent as an empty string.
            extInfo.put("aoiId",isValidAoiID(aoiID)?aoiID:"");
            extInfo.put("locName", getUploadLocationString());
            requestMap.put("extInfo", extInfo.toString());

            // Runs on an IO scheduler; the result is observed on the main thread and only logged.
            return (UserEventTriggerVO) ApiRequestProxy.acquireVO(new UserEventTriggerApi(), requestMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((vo) -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        LogUtils.i(TAG, "user event sended");
                    } else {
                        LogUtils.i(TAG, "failed to send user event");//用户状态上报失败提示
                    }
                });

    }
    /**
     * Joins the AOI name and the trimmed city with a middle dot, taking both from the selection
     * when one is active.
     */
    public String getUploadLocationString(){
        if (RBApplication.getInstance().isMonkeyEnv()){
            //只有测试环境用
            return "巴拿山";
        }
        AoiBean userSelectedAoi = getUserSelectedAoi();
        // The name falls back to an empty string, so the result still has a dot even with no AOI.
        String name = userSelectedAoi != null ? userSelectedAoi.getAoiName() : locatedAoi != null ? locatedAoi.getAoiName() : "";
        String city = userSelectedAoi != null ? userSelectedCity : this.city;
        return name + "·" + StringUtils.trimCityName(city);
    }

    public String getUserSelectedCity() {
        return userSelectedCity;
    }

    public LatLng getUserSelectedLatlng() {
        return userSelectedLatlng;
    }

    public AoiBean getUserSelectedAoi() {
        // This getter has a side effect: it can expire the selection and post AoiChangedEvent.
        expireUserSelectedAoi();
        return userSelectedAoi;
    }

    public boolean isUserSelectedAoi() {
        return getUserSelectedAoi() != null;
    }


    /**
     * Replaces the located AOI without posting an event and without shifting previousAoi.
     */
    public void setLocationAoi(AoiBean b) {
        locatedAoi = b;
    }


    /**
     * Posts AoiChangedEvent; use the five-argument form to skip it.
     */
    public void setUserSelectedAoi(AoiBean aoiVO, LatLng latLng, String city) {
        setUserSelectedAoi(aoiVO, latLng, city, true,true);
    }

    public void clearUserSelectedAoi() {
        clearUserSelectedAoi(true);
    }

    /**
     * Passes nulls, so the selection fields are emptied and the upload still runs; postEvent
     * decides whether AoiChangedEvent is posted.
     */
    public void clearUserSelectedAoi(boolean postEvent) {
        setUserSelectedAoi(null, null, null, true,postEvent);
    }

    /**
     * Stores the selection, recomputes nullLocation, reports to the server, optionally posts the
     * event, and refreshes userSelectedAoiInfo, which the distance check in onLocationCompleted
     * reads.
     */
    public void setUserSelectedAoi(AoiBean aoiVO, LatLng latLng, String city, boolean performMTOPLocate, boolean postEvent) {
        cacheUserSelection(aoiVO, city, latLng);
        // The location counts as known while either a selection or a located AOI exists.
        nullLocation = aoiVO == null && locatedAoi == null;

        sendUserEventTrigger();

        if(postEvent) {
            EventBus.getDefault().post(new AoiChangedEvent());
        }

        // With no located AOI, userSelectedAoiInfo keeps its older value.
        if (locatedAoi != null) {
            if (aoiVO != null && lastLocation != null) {
                // Records the fix at selection time beside the chosen point; without a last fix,
                // the info is set to null instead.
                userSelectedAoiInfo = new AoiLocationInfo(aoiVO, new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                        latLng, city);
            } else {
                userSelectedAoiInfo = null;
            }
        }
    }

    /**
     * Stops each helper only if it is running; queued callbacks are left in place.
     */
    public void stopLocation() {
        if (locator.isLocating()) {
            locator.stopLocation();
        }
        if (gpsLocator.isLocating()) {
            gpsLocator.stopLocation();
        }
    }

    /**
     * Plain flag with no side effects; canLight returns it as set.
     */
    public void setAoiLightable(boolean flag) {
        this.aoiLightable = flag;
    }

    public boolean canLight() {
        return aoiLightable;
    }

    /**
     * Preference key read by isIgnoredLocationPermission and written by
     * userIgnoredLocationPermission.
     */
    private static final String KEY_IGNORE = "user_ignore_location_permission";

}
