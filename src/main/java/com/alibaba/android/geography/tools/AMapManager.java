/*
 * Runs a device location refresh and resolves it to an area of interest (AOI), with a user-chosen
 * AOI layered over the located one. refreshLocation checks permissions, queues callbacks and
 * starts the AMap helper. mLocationCallback then fails, falls back to the Google helper, completes
 * directly, or asks for reverse geocoding, whose callbacks fill the located AOI and address text
 * before onLocationCompleted runs. onLocationCompleted drops or restores the user selection using
 * distance thresholds and the smart-adjust records keyed by the located AOI, then fails or
 * completes every queued callback and may post AoiChangedEvents. All these callbacks share state
 * through instance fields, and mLocating keeps refreshes from overlapping.
 */
package com.alibaba.android.geography.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.LocationCallback;
import com.alibaba.android.geography.ReGeocodeSearchCallback;
import com.alibaba.android.geography.RequestLocationCallback;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.events.AoiChangedEvents;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.ProcessUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.UserEventTriggerApi;
import com.alibaba.android.rainbow_data_remote.model.UserEventTriggerVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.StreetNumber;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * 聚合了定位逻辑
 *
 */
public class AMapManager {

    private static final String TAG = "AMapManager";
    /**
     * Area given to AOIs that toAoiItem and toAoiBean build from a reverse-geocoded address
     * instead of a looked-up AOI.
     */
    private static final float DEFULT_AOI_AREA = 100000f;
    /**
     * Id placed on AOIs built locally from an address; isValidAoiID rejects it, so
     * sendUserEventTrigger reports an empty aoiId for such AOIs.
     */
    public static final String AUTO_ADDED_AOI = "-1";
    /**
     * Both thresholds are compared in onLocationCompleted against AMapUtils.calculateLineDistance
     * results between the device position and AOI centers or stored positions.
     */
    public static final int AOI_AUTO_ADJUST_THRESHOLD = 500; // 定位与选点时的定位距离不超过此值则自动恢复选点
    public static final int AOI_AUTO_RESET_THRESHOLD = 2000;  // 定位与所选aoi中心距离超过此值则取消选点

    /**
     * Request code handed to AndPermission when refreshLocation has to ask for location
     * permission.
     */
    private static final int REQUEST_CODE_PERMISSION = 32;
    /**
     * Outside dev mode, a location must report this provider for a user selection to be kept or
     * restored in onLocationCompleted.
     */
    private static final String PROVIDER_NETWORK = "lbs";
    /**
     * A pending message of this id is dropped by refreshLocation and stopLocatingIfBackground, and
     * MapHandler only refreshes for it while the app is on top.
     */
    private static final int MSG_REFRESH_LOCATION = 0;

    /**
     * Created lazily by getInstance and kept for the process, holding the context passed on the
     * first call.
     */
    private static AMapManager mInstance;

    private final Context mContext;
    /**
     * True from the start of a refresh until onLocationCompleted or onLocationFailed clears it.
     */
    private AtomicBoolean mLocating;
    /**
     * Callbacks waiting on the running refresh; they are polled in insertion order and each is
     * completed exactly once.
     */
    private ConcurrentLinkedDeque<RequestLocationCallback> mRequestCbDeque;
    private AMapLocationHelper mHelper;
    private GoogleLocationHelper mGoogleLocationHelper;

    /**
     * Longitude and latitude stay -1 until the Google fallback supplies coordinates; the getters
     * use them only while mCurrentLocation is null.
     */
    private double mLongitude = -1;
    private double mLatitude = -1;
    /**
     * Text returned by getLocationName when nothing is user-selected; set by initAddressString or
     * by the server AOI result.
     */
    private String mAddressStr;

    /**
     * Only onLocationCompleted assigns this, copying mRequestTmpLocation.
     */
    private AMapLocation mCurrentLocation;
    private RegeocodeAddress mCurrentAddress;  // 关联到AMapLocation上，可能为null
    /**
     * Located AOI: the first AOI of the reverse-geocoded address, an AOI from the server lookup,
     * or one built with AUTO_ADDED_AOI.
     */
    private AoiItem mCurrentAoi;
    /**
     * Snapshot taken when a refresh starts; its key is compared at completion to decide whether to
     * post AoiChangedEvents.
     */
    private AoiItem mAoiBefore;  // 定位前的当前的aoi
    /**
     * When set, it overrides the located values in the getters; onLocationCompleted can clear or
     * restore it automatically.
     */
    private AoiItem mUserSelectedAoi;

    /**
     * Holds the new AMap fix while geocoding runs, so mCurrentLocation still holds the previous
     * fix that mLocationCallback compares against.
     */
    private AMapLocation mRequestTmpLocation;

    private MapHandler mHandler;
    /**
     * Set false after every completed refresh; setUserSelectedAoi recomputes it from the two AOI
     * fields.
     */
    private boolean mIsNullLocation = true;
    private boolean mAoiChanged;  // 本次定位对应的aoi和上次不一样
    /**
     * Only mLocationCallback sets it, and only while a selection exists; it stays true until
     * setUserSelectedAoi resets it.
     */
    private boolean mAoiChangedAfterUserSelection;  // 用户选点后定位的aoi发生过变化
    private long mBeginTime;  // 刷新位置的起始时间

    // 智能优化的aoi记录，key为定位aoi的aoi key，该map需要写入sp中
    private HashMap<String, SmartAdjustAoiItem> mSmartAdjustAoiMap;


    /**
     * Field initializers run before this body, so the three callback fields are already non-null
     * when they are handed to the helpers.
     */
    @SuppressLint("NewApi")
    private AMapManager(Context context) {
        mLocating = new AtomicBoolean(false);
        mContext = context;
        mHelper = new AMapLocationHelper();
        mHelper.setCallback(mLocationCallback, mReGeocodeCallback);
        mRequestCbDeque = new ConcurrentLinkedDeque<>();
        mGoogleLocationHelper = new GoogleLocationHelper();
        mGoogleLocationHelper.setCallback(mGoogleLocationCallback);
        mHandler = new MapHandler();
        mSmartAdjustAoiMap = new HashMap<>();
        // 恢复智能优化信息
        HashMap<String, SmartAdjustAoiItem> smartAdjustAoiMap = MapSharedPreferences.getSmartAdjustMap(context);
        // The map field is always non-null; persisted records are copied in so selections made at
        // a located AOI survive restarts.
        if (smartAdjustAoiMap != null && smartAdjustAoiMap.size() > 0) {
            mSmartAdjustAoiMap.putAll(smartAdjustAoiMap);
        }
    }

    /**
     * Uses the application instance as the context.
     */
    public static synchronized AMapManager getInstance() {
        return getInstance(RBApplication.getInstance());
    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized AMapManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AMapManager(context);
        }

        return mInstance;
    }

    /**
     * Precedence: a fixed value in the monkey environment, then the user-selected AOI center, then
     * the last completed location, then the Google fallback value, which stays -1 if none was
     * received.
     */
    public double getLatitude() {
        if (RBApplication.getInstance().isMonkeyEnv()) {
            return 15.970456d;
        } else {
            return mUserSelectedAoi != null ?
                    mUserSelectedAoi.getAoiCenterPoint().getLatitude() :
                    (mCurrentLocation != null ? mCurrentLocation.getLatitude() : mLatitude);
        }
    }

    /**
     * Unlike getLatitude, this ignores the user selection and the monkey environment.
     */
    public double getLocatedLatitude() {
        return mCurrentLocation != null ? mCurrentLocation.getLatitude() : mLatitude;
    }

    /**
     * Same precedence as getLatitude, with longitude values.
     */
    public double getLongitude() {
        if (RBApplication.getInstance().isMonkeyEnv()) {
            return 107.996066d;
        } else {
            return mUserSelectedAoi != null ?
                    mUserSelectedAoi.getAoiCenterPoint().getLongitude() :
                    (mCurrentLocation != null ? mCurrentLocation.getLongitude() : mLongitude);
        }
    }

    /**
     * Unlike getLongitude, this ignores the user selection and the monkey environment.
     */
    public double getLocatedLongitude() {
        return mCurrentLocation != null ? mCurrentLocation.getLongitude() : mLongitude;
    }

    /**
     * Gives an empty string when neither AOI is set, and gives AUTO_ADDED_AOI when the located AOI
     * was built from an address.
     */
    public String getAoiID() {
        if (RBApplication.getInstance().isMonkeyEnv()) {
            return "CUST000002";
        } else {
            return mUserSelectedAoi != null ? mUserSelectedAoi.getAoiId() :
                    (mCurrentAoi != null ? mCurrentAoi.getAoiId() : "");
        }
    }

    /**
     * Same precedence as getAoiID; for an AOI built from an address, the name comes from
     * getAoiNameFrom.
     */
    public String getAoiName() {
        if (RBApplication.getInstance().isMonkeyEnv()) {
            return "巴拿山";
        } else {
            return mUserSelectedAoi != null ? mUserSelectedAoi.getAoiName() :
                    (mCurrentAoi != null ? mCurrentAoi.getAoiName() : "");
        }
    }

    /**
     * 对应展示的位置软文案，优先取用户选择的aoi，其次使用定位的详细的address
     */
    public String getLocationName() {
        return mUserSelectedAoi != null ? mUserSelectedAoi.getAoiName() : mAddressStr;
    }

    /**
     * 获取当前aoi，优先取用户选择的aoi
     */
    public AoiItem getCurrentAoi() {
        return mUserSelectedAoi != null ? mUserSelectedAoi : mCurrentAoi;
    }

    /**
     * 获取定位的aoi
     */
    public AoiItem getLocatedAoi() {
        return mCurrentAoi;
    }

    public AoiItem getUserSelectedAoi() {
        return mUserSelectedAoi;
    }

    /**
     * 获取用户选点时选择的位置；
     * 以定位的aoi为key查找智能优化记录
     */
    public LatLng getUserSelectedLatlng() {
        LatLng latLng = null;
        if (mSmartAdjustAoiMap != null && mUserSelectedAoi != null) {
            // The lookup uses the located AOI's key, not the selected AOI's, because
            // setUserSelectedAoi stores each record under the located AOI; the result is null
            // without a selection or a record.
            SmartAdjustAoiItem adjustAoi = mSmartAdjustAoiMap.get(getAoiKey(getLocatedAoi()));
            latLng = adjustAoi == null ? null : adjustAoi.getLatLng();
        }

        return latLng;
    }

    /**
     * 用户是否绑定的有aoi信息
     */
    public boolean isUserSelectedAoi() {
        return mUserSelectedAoi != null;
    }

    /**
     * 尚未成功地定位过
     */
    public boolean isNullLocation() {
        return mIsNullLocation;
    }

    /**
     * Starts from the current AOI name, then with an address derives a shorter text by stripping
     * the administrative parts out of the formatted address.
     */
    private void initAddressString() {
        mAddressStr = getAoiName();

        if (TextUtils.isEmpty(mAddressStr) || mCurrentAddress != null) {
            String addressStr = mCurrentAddress.getFormatAddress();

            // An empty formatted address yields empty text, even when an AOI name was set just
            // above.
            if (TextUtils.isEmpty(addressStr)) {
                mAddressStr = "";
            } else {
                String province = clearNullString(mCurrentAddress.getProvince());
                String city = clearNullString(mCurrentAddress.getCity());
                String district = clearNullString(mCurrentAddress.getDistrict());
                String township = clearNullString(mCurrentAddress.getTownship());
                String number = "";
                StreetNumber street = mCurrentAddress.getStreetNumber();

                if (street != null) {
                    number = clearNullString(street.getStreet()) + clearNullString(street.getNumber());
                }

                // Parts are removed in this order, each at its first occurrence; replaceFirst
                // reads each part as a regular expression. Example: formatted "ProvCityDistX Rd 5"
                // with province "Prov", city "City", district "Dist" and empty township and number
                // gives "X Rd 5".
                String[] beReplaced = {province, city, district, township, number};

                for (int i = 0; i < beReplaced.length; i++) {
                    // Stops when a part is at least as long as the remaining text, so stripping
                    // never empties it; for example, remaining "City" with the next part "City" is
                    // kept as is.
                    if (beReplaced[i].length() >= addressStr.length()) {
                        break;
                    }
                    addressStr = addressStr.replaceFirst(beReplaced[i], "");
                }

                mAddressStr = addressStr;
            }
        }
    }

    /**
     * Turns missing address parts into "" so that concatenation and length checks work.
     */
    private String clearNullString(String src) {
        return src == null ? "" : src;
    }

    /**
     * 异步刷新定位，结果通过callback返回
     */
    @SuppressLint("NewApi")
    public void refreshLocation(final RequestLocationCallback cb) {
        RBApplication context = RBApplication.getInstance();
        // Both permissions must be granted; if either is missing, the request goes through
        // AndPermission and the callback is not queued yet.
        int fineLocationState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fineLocationState != PackageManager.PERMISSION_GRANTED || coarseLocationState != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(context)
                    .requestCode(REQUEST_CODE_PERMISSION)
                    .permission(Permission.LOCATION)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantResults) {
                            // When the grant arrives, refreshLocation re-enters itself and takes
                            // the granted branch.
                            refreshLocation(cb);
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            if (cb != null) {
                                // A denial reports failure with code 12, the same code that
                                // mLocationCallback treats as a direct failure.
                                cb.onCompleted(false, 12);
                            }
                        }
                    })
                    .start();
        } else {
            if (cb != null) {
                // Queued even while a refresh is running, so this caller gets that refresh's
                // result instead of starting a new one.
                mRequestCbDeque.add(cb);
            }

            // getAndSet flips the flag atomically, so only the caller that sets it true starts the
            // helper.
            if (mLocating.getAndSet(true)) {
                LogUtils.i(TAG, "refreshLocation in progress return.");
            } else {
                // The snapshot includes any user selection, so a selection cleared during
                // completion counts as a change.
                mAoiBefore = getCurrentAoi();
                mBeginTime = System.currentTimeMillis();
                // Drops any scheduled refresh, because one is starting now.
                mHandler.removeMessages(MSG_REFRESH_LOCATION);
                mHelper.startLocation();
            }
        }
    }

    /**
     * Publishes the pending fix, ensures a located AOI exists, then either drops the user
     * selection or restores a recorded one before notifying callers.
     */
    @SuppressLint("NewApi")
    private void onLocationCompleted() {
        boolean isDevMode = PreferenceUtils.getInstance().isDevMode(false);
        mCurrentLocation = mRequestTmpLocation;

        if (mCurrentAoi == null) { // 没有aoi时用地址生成一个
            mCurrentAoi = toAoiItem(mCurrentAddress, mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
        }

        // With a selection: for example, a fix 2500 from the AOI center exceeds 2000, so it is
        // cleared. Outside dev mode, WiFi or a provider other than "lbs" also clears it. Passing
        // false defers the event, which the key comparison below then decides.
        if (mUserSelectedAoi != null) {
            LatLng currentLatLng = AMapHelper.convertToLatLng(mCurrentLocation);
            LatLng aoiCenterLatLng = AMapHelper.convertToLatLng(mUserSelectedAoi.getAoiCenterPoint());
            float distance = AMapUtils.calculateLineDistance(currentLatLng, aoiCenterLatLng);

            // 当定位变化距离过大或者当前wifi环境下，取消用户选择的aoi
            if (!isDevMode && (distance > AOI_AUTO_RESET_THRESHOLD ||
                    NetworkUtils.isWifi(mContext) ||
                    !mCurrentLocation.getProvider().equals(PROVIDER_NETWORK))) {
                clearUserSelectedAoi(false);
                mAoiChanged = true;
            }
        } else {
            // Without a selection, looks up the record stored when the user last chose an AOI
            // while located at this AOI.
            SmartAdjustAoiItem adjustAoi = mSmartAdjustAoiMap.get(getAoiKey(mCurrentAoi));

            if (adjustAoi != null) {
                AoiItem userSelectedAoi = adjustAoi.getTargetAoi();
                LatLng userLatlng = adjustAoi.getLocation();
                LatLng selectedLatlng = adjustAoi.getLatLng();

                if (userSelectedAoi != null && userLatlng != null && mCurrentLocation != null &&
                        (isDevMode || mCurrentLocation.getProvider().equals(PROVIDER_NETWORK)) &&
                        !NetworkUtils.isWifi(mContext)) {
                    LatLng loc = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    LatLng targetLatlng = new LatLng(userSelectedAoi.getAoiCenterPoint().getLatitude(),
                            userSelectedAoi.getAoiCenterPoint().getLongitude());
                    float metricA = AMapUtils.calculateLineDistance(loc, targetLatlng);
                    float metricB = AMapUtils.calculateLineDistance(loc, userLatlng);

                    // Restores when the fix is under 2000 from the recorded AOI center and within
                    // 500 of where the user stood when choosing. Example: 1200 and 300 restore it,
                    // while 1200 and 600 do not. The restore is not persisted, and its event is
                    // deferred.
                    if (metricA < AOI_AUTO_RESET_THRESHOLD && metricB <= AOI_AUTO_ADJUST_THRESHOLD) {
                        setUserSelectedAoi(userSelectedAoi, selectedLatlng, false, false);
                        mAoiChanged = true;
                    }
                }
            }
        }

        // Cleared before callbacks run, so a callback may start another refresh.
        mLocating.set(false);
        mIsNullLocation = false;

        LogUtils.i(TAG, "location completed, new aoi is " + getAoiID());
        sendUserEventTrigger();

        // Every queued callback is reported as a success with code 0.
        while (mRequestCbDeque.size() > 0) {
            mRequestCbDeque.pollFirst().onCompleted(true, 0);
        }

        // The event fires only if this refresh flagged a change and the key differs from the
        // snapshot; a null key becomes "" so the comparison works. Example: "B01-Park" before and
        // after posts nothing.
        if (mAoiChanged) {
            String newAoiKey = getAoiKey(getCurrentAoi());
            newAoiKey = newAoiKey == null ? "" : newAoiKey;

            if (mAoiBefore == null || !getAoiKey(mAoiBefore).equals(newAoiKey)) {
                EventBus.getDefault().post(new AoiChangedEvents());
            }
        }

        // Reports the time elapsed since refreshLocation recorded mBeginTime.
        long cost = System.currentTimeMillis() - mBeginTime;
        if (cost > 0) {
            AnalyticsTracker.reportAoiLoadTime(cost);
        }
    }

    public void clearUserSelectedAoi() {
        clearUserSelectedAoi(true);
    }

    /**
     * Clearing also removes the record for the located AOI and persists that; sync chooses whether
     * to post the event immediately.
     */
    public void clearUserSelectedAoi(boolean sync) {
        setUserSelectedAoi(null, null, true, sync);
    }

    /**
     * Leaves mCurrentLocation and the AOIs unchanged, and fails every queued callback with the
     * given code.
     */
    private void onLocationFailed(int errCode) {
        LogUtils.w(TAG, "location failed, reason: " + errCode);
        mLocating.set(false);

        while (mRequestCbDeque.size() > 0) {
            mRequestCbDeque.pollFirst().onCompleted(false, errCode);
        }
    }

    /**
     * Fallback used when AMap fails with a code other than 12 or 4; an error here fails the
     * refresh with code 8.
     */
    private GoogleLocationHelper.GoogleLocationCallback mGoogleLocationCallback = new GoogleLocationHelper.GoogleLocationCallback() {
        @Override
        public void onError(int error) {
            LogUtils.e(TAG, "get location failed error code: " + error);
            onLocationFailed(8);
        }

        @Override
        public void location(double lon, double lat) {
            // Asks the server for the AOI at these coordinates, and the answer arrives in
            // mReGeocodeCallback's AoiRegeoVo result.
            mHelper.regeocodeServerSearchAoi(lat, lon);

            mLongitude = lon;
            mLatitude = lat;
        }
    };

    /**
     * Two completion paths: an AMap reverse-geocoded address, or an AOI from the server lookup.
     */
    public ReGeocodeSearchCallback mReGeocodeCallback = new ReGeocodeSearchCallback() {
        @Override
        public void result(RegeocodeAddress result) {
            LogUtils.w(TAG, "geo founded form amap server, address: " + result);
            // A null address fails the whole refresh with code 8.
            if (result == null) {
                onLocationFailed(8);
            } else {
                mCurrentAddress = result;
                // Reset so a stale AOI cannot survive; if the address has no AOIs,
                // onLocationCompleted builds one from the address.
                mCurrentAoi = null;
                if (mCurrentAddress != null) {
                    List<AoiItem> aois = mCurrentAddress.getAois();
                    if (aois != null && aois.size() > 0) {
                        mCurrentAoi = result.getAois().get(0);
                    }
                }
                // Built before completion, so getLocationName is current when the callbacks run.
                initAddressString();
                onLocationCompleted();
            }
        }

        @Override
        public void result(AoiRegeoVo result) {
            LogUtils.i(TAG, "geo founded form server, aoi vo: " + result);
            // The server's loc array is [longitude, latitude], so index 1 is passed to LatLng as
            // the latitude.
            AoiItem aoi = new AoiItem();

            aoi.setId(result.getBean().getAoiId());
            aoi.setName(result.getBean().getAoiName());
            aoi.setArea((float) result.getBean().getArea());
            aoi.setLocation(AMapHelper.convertToLatLonPoint(new LatLng(result.getBean().getLoc()[1], result.getBean().getLoc()[0])));

            mCurrentAoi = aoi;
            // The AOI name becomes the display text directly, and mCurrentAddress is left as it
            // was.
            mAddressStr = result.getBean().getAoiName();
            onLocationCompleted();
        }
    };

    public LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void result(AMapLocation amapLocation) {

            LogUtils.w(TAG, "LocationCallback location: " + amapLocation + ", error code: "
                    + (amapLocation == null ? "" : amapLocation.getErrorCode()));

            if (amapLocation == null || amapLocation.getErrorCode() != 0) {
                // A null location is treated as error code 8.
                int errorCode = amapLocation == null ? 8 :
                        amapLocation.getErrorCode();

                // 错误码为12或4时直接失败，其余错误改用google服务获取定位数据
                if (errorCode == 12 || errorCode == 4) {
                    onLocationFailed(errorCode);
                } else {
                    mGoogleLocationHelper.getLocation();
                }
            } else {
                // A change is assumed when there is no located AOI or no previous fix; otherwise
                // AMap's AOI names for the new and previous fixes are compared, and a blank new
                // name counts as a change. Example: "A" then "A" skips geocoding and keeps the
                // current AOI.
                mAoiChanged = mCurrentAoi == null;
                if (mCurrentLocation == null) {
                    // 上一次定位实体为空
                    mAoiChanged = true;
                }

                if (!mAoiChanged && amapLocation.getAoiName() != null && mCurrentLocation.getAoiName() != null) {
                    mAoiChanged = !amapLocation.getAoiName().equals(mCurrentLocation.getAoiName()) || amapLocation.getAoiName().trim().isEmpty();
                    // Recorded only while a selection exists, and stays true once set.
                    if (isUserSelectedAoi()) {
                        mAoiChangedAfterUserSelection = mAoiChanged || mAoiChangedAfterUserSelection;
                    }
                }
                mRequestTmpLocation = amapLocation;
                LogUtils.i(TAG, "LocationCallback aoi changed ? " + mAoiChanged);

                // When there is a change, the completion happens in the reverse-geocoding
                // callback; otherwise the fix is published at once with the existing AOI.
                if (mAoiChanged) {
                    mHelper.regeocodeSearchAoi(amapLocation);
                } else {
                    onLocationCompleted();
                }
            }
        }
    };

    public void sendUserEventTrigger() {
        // The AOI id is captured on the calling thread, while coordinates and the name are read
        // later on the io thread inside call.
        final String aoiID = getAoiID();

        // Sends nothing unless both a user id and an access token are present.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUid()) &&
                !TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            Observable.fromCallable(new Callable<UserEventTriggerVO>() {
                @Override
                public UserEventTriggerVO call() throws Exception {
                    Map<String, String> params = new HashMap<>();

                    params.put("eventName", "reg");

                    StringBuilder sb = new StringBuilder();
                    sb.append(getLongitude()).append(",").append(getLatitude());
                    JSONObject jo = new JSONObject();
                    jo.put("loc", sb.toString());
                    // Empty ids and AUTO_ADDED_AOI are sent as an empty aoiId.
                    jo.put("aoiId", isValidAoiID(aoiID) ? aoiID : "");
                    jo.put("locName", AMapManager.this.getAoiName());
                    params.put("extInfo", jo.toString());

                    return (UserEventTriggerVO) ApiRequestProxy.acquireVO(new UserEventTriggerApi(), params, null);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserEventTriggerVO>() {
                        @Override
                        public void call(UserEventTriggerVO result) {
                            // The outcome is only logged and changes no state.
                            if (result != null &&
                                    result.isMtopSuccess() && result.isBizSuccess()) {
                                LogUtils.i(TAG, "user event sended");
                            } else {
                                LogUtils.i(TAG, "failed to send user event");
                            }
                        }
                    });
        }
    }

    /**
     * The public form persists the change and posts AoiChangedEvents at once.
     */
    public void setUserSelectedAoi(AoiItem userSelectedAoi, LatLng selectedLatlng) {
        setUserSelectedAoi(userSelectedAoi, selectedLatlng, true, true);
    }

    /**
     * 保存用户选择的aoi和用户选择的位置，理论上不改变location的相关数据
     *
     * @param syncAoiChanged 是否同步aoi变化
     */
    public void setUserSelectedAoi(AoiItem userSelectedAoi, LatLng selectedLatlng, boolean save, boolean syncAoiChanged) {
        mUserSelectedAoi = userSelectedAoi;
        // Counts as located unless both the user-selected and the located AOI are null.
        mIsNullLocation = mUserSelectedAoi == null && mCurrentAoi == null;
        mAoiChangedAfterUserSelection = false;

        sendUserEventTrigger();

        if (syncAoiChanged) {
            EventBus.getDefault().post(new AoiChangedEvents());
        }

        // 更新选点信息
        if (mCurrentAoi != null) {
            // The record is keyed by the located AOI, so later refreshes located there can find
            // it. It stores the chosen AOI, the device position at choosing time and the chosen
            // point, and it is only created when a fix exists; otherwise the key is removed.
            String key = getAoiKey(mCurrentAoi);

            if (userSelectedAoi != null && mCurrentLocation != null) {
                SmartAdjustAoiItem selectAoi = new SmartAdjustAoiItem(userSelectedAoi,
                        new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()),
                        selectedLatlng);

                mSmartAdjustAoiMap.put(key, selectAoi);
            } else {
                mSmartAdjustAoiMap.remove(key);
            }
        }

        // The automatic restore in onLocationCompleted passes false, so only explicit choices and
        // clears are persisted.
        if (save) {
            MapSharedPreferences.save(mContext, mUserSelectedAoi);
            MapSharedPreferences.save(mContext, mSmartAdjustAoiMap);
        }
    }

    public boolean isLocationRefreshable() {
        return false;
    }

    /**
     * 未在定位时开始定位
     */
    public void startLocatingIfNot() {
        // Skips when a refresh is running or a scheduled refresh is pending.
        if (mLocating.get() || mHandler.hasMessages(MSG_REFRESH_LOCATION)) {
            LogUtils.d(TAG, "startLocatingIfNot locating in progress.");
        } else {
            refreshLocation(null);
        }
    }

    public void stopLocatingIfBackground() {
        // Only drops a pending scheduled refresh; a refresh already running continues.
        if (!ProcessUtil.isCurrentTop(mContext, false)) {
            LogUtils.d(TAG, "stopLocatingIfBackground, in background.");
            mHandler.removeMessages(MSG_REFRESH_LOCATION);
        }
    }


    /**
     * Runs on the main looper, and a refresh message is ignored if the app is not on top when it
     * arrives.
     */
    private class MapHandler extends Handler {

        public MapHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LOCATION:
                    if (ProcessUtil.isCurrentTop(mContext, false)) {
                        refreshLocation(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean isValidAoiID(String aoiID) {
        // Rejects empty ids and ids of AOIs built from an address.
        return !TextUtils.isEmpty(aoiID) && !aoiID.equals(AUTO_ADDED_AOI);
    }

    public static AoiItem toAoiItem(AoiBean bean) {
        AoiItem aoi = new AoiItem();

        aoi.setName(bean.getAoiName());
        aoi.setId(bean.getAoiId());
        aoi.setArea((float) bean.getArea());
        // The bean's loc is [longitude, latitude], while LatLonPoint takes latitude first, hence
        // the swapped indexes.
        aoi.setLocation(new LatLonPoint(bean.getLoc()[1], bean.getLoc()[0]));

        return aoi;
    }

    /**
     * Inverse of toAoiItem(AoiBean); it writes loc back as [longitude, latitude] and reads the
     * area and center from the item.
     */
    public static AoiBean toAoiBean(AoiItem aoi) {
        AoiBean bean = new AoiBean();

        bean.setAoiName(aoi.getAoiName());
        bean.setAoiId(aoi.getAoiId());
        bean.setArea(aoi.getAoiArea().floatValue());
        bean.setLoc(new Double[]{
                aoi.getAoiCenterPoint().getLongitude(),
                aoi.getAoiCenterPoint().getLatitude()});

        return bean;
    }

    /**
     * Bean form of an AOI built from an address: it gets AUTO_ADDED_AOI, the default area and the
     * given coordinates.
     */
    public static AoiBean toAoiBean(RegeocodeAddress addr, double longitude, double latitude) {
        AoiBean bean = new AoiBean();

        bean.setAoiName(getAoiNameFrom(addr));
        bean.setAoiId(AUTO_ADDED_AOI);
        bean.setArea(DEFULT_AOI_AREA);
        bean.setLoc(new Double[]{longitude, latitude});

        return bean;
    }

    public static AoiItem toAoiItem(RegeocodeAddress addr, double longitude, double latitude) {
        AoiItem aoi = new AoiItem();

        aoi.setName(getAoiNameFrom(addr));
        aoi.setId(AUTO_ADDED_AOI);
        aoi.setArea(DEFULT_AOI_AREA);
        aoi.setLocation(new LatLonPoint(latitude, longitude));

        return aoi;
    }

    /**
     * Takes the first non-empty of township, district, city and province, else the unknown_area
     * string. Example: empty township and district "Dist" gives "Dist".
     */
    public static String getAoiNameFrom(RegeocodeAddress addr) {
        String addrName = addr.getTownship();
        if (TextUtils.isEmpty(addrName)) {
            addrName = addr.getDistrict();
            if (TextUtils.isEmpty(addrName)) {
                addrName = addr.getCity();
                if (TextUtils.isEmpty(addrName)) {
                    addrName = addr.getProvince();
                    if (TextUtils.isEmpty(addrName)) {
                        addrName = RBApplication.getInstance().getResources().getString(R.string.unknown_area);
                    }
                }
            }
        }

        return addrName;
    }

    public static String getAoiKey(AoiItem aoiItem) {
        // Joins id and name with "-", so AOIs built from an address differ only by name, e.g.
        // "-1-Dist"; a null item gives null.
        return aoiItem == null ? null : (aoiItem.getAoiId() + "-" + aoiItem.getAoiName());
    }
}
