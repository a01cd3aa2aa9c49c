/*
 * Collects one GnssResult that pairs a location fix with the satellite list reported by GNSS
 * status callbacks. The constructor starts a "gps_timeout" HandlerThread and queues MSG_INIT so
 * that thread gets this object as its uncaught-exception handler. onStartCollect checks location
 * permission and picks the network provider, or GPS when network is absent. It registers the
 * status callback and location updates, records the start time, and posts a delayed timeout.
 * Status and location callbacks write into the same single result through getOrCreateResult and
 * then call tryFinish. On a finish, timeout or error, the listeners are unregistered where the
 * path requires it, the timeout thread is quit and finishCollect is called. The handler and thread
 * are therefore in use from construction until the first finish or releaseResource.
 */
package com.melvarex.x.gnss;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.melvarex.x.collect.CollectData2;
import com.melvarex.x.collect.CollectManager;
import com.melvarex.x.collect.CollectStore;
import com.melvarex.x.collect.Collecter;
import com.melvarex.x.gnss.util.PermissionUtils;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.N)
public class GnssCollector extends Collecter<GnssResult,LocationManager,Object> implements LocationListener,Handler.Callback, Thread.UncaughtExceptionHandler {

    public static final String THREAD_DIED_REASON = "timeout thread died";
    /**
     * The reason strings are passed to reportError together with one of the MSG_ codes, which
     * double as error codes.
     */
    public static final String SCAN_TIMEOUT_REASON = "Scan timeout";
    public static final String NO_PERMISSION_REASON = "No locate permission";
    public static final String NO_PROVIDER_REASON = "no network and gps";

    /**
     * Handler bound to the gps_timeout looper. releaseHandler sets it to null, after which no
     * timeout can be posted or fire.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * 定位启动时间戳
     */
    private long lastFixTime = -1;

    private LocationManager locationManager;
    private Context context;


    //Gnss状态回调
    private GnssStatusListener statusCallback = new GnssStatusListener();

    //默认的最少卫星状态事件数量
    private static final int DEFAULT_MIN_EVENTS = 3;
    /**
     * 已收到的卫星状态事件数量
     */
    private int eventCount = 0;
    /**
     * Status callbacks before this count are ignored. With the default of 3, the pre-increment
     * gives 1 and 2 for the first two calls, which return early, and 3 for the third, which is
     * processed.
     */
    private int minSatelliteEvents = DEFAULT_MIN_EVENTS;

    /**
     * Only MSG_INIT and MSG_SCAN_TIMEOUT are handled as messages. MSG_LOCATION_FAILED,
     * MSG_THREAD_DIED and MSG_NO_PROVIDER serve only as error codes for reportError.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_SCAN_TIMEOUT = 1;
    private static final int MSG_LOCATION_FAILED = 2;
    private static final int MSG_THREAD_DIED = 3;
    private static final int MSG_NO_PROVIDER = 4;
    /**
     * Upper bound applied by setFixTimeout.
     */
    private static final long MAX_SCAN_TIMEOUT_MS = 30000;
    private static final long DEFAULT_SCAN_TIMEOUT_MS = 10000;
    private static final long DEFAULT_LOCATION_TIMEOUT_MS = DEFAULT_SCAN_TIMEOUT_MS;

    /**
     * Default for noFixTimeoutMs. It is also the 5 000 ms passed by the shorter constructors.
     */
    private static final long DEFAULT_FIX_INTERVAL_MS = 5 * 1000;

    /**
     * Clamped to 0 through 30 000 ms by setFixTimeout.
     */
    private long fixTimeoutMs = DEFAULT_LOCATION_TIMEOUT_MS;

    //没有完整结果时的等待时间, 超过后以空卫星列表结束
    private long noFixTimeoutMs = DEFAULT_FIX_INTERVAL_MS;


    /**
     * Uses a 10 000 ms fix timeout and a 5 000 ms no-fix timeout.
     */
    public GnssCollector(@NonNull final Context context, @NonNull String id){
        this(context,id,DEFAULT_SCAN_TIMEOUT_MS);
    }

    public GnssCollector(@NonNull final Context context, @NonNull String id, long receiveTimeout){
        this(context,id,receiveTimeout,DEFAULT_FIX_INTERVAL_MS);
    }


    /**
     * MSG_INIT is the first message on the new looper, so the uncaught-exception handler is
     * installed on the timeout thread before any timeout message can run there.
     */
    public GnssCollector(@NonNull final Context context, @NonNull String id, long receiveTimeout, long fixTimeout){
        super(id, CollectManager.getInstance().getWorkHandler());

        handlerThread = new HandlerThread("gps_timeout", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        handler.sendEmptyMessage(MSG_INIT);

        this.context = context;
        setFixTimeout(receiveTimeout);
        setNoFixTimeout(fixTimeout);
    }

    //取出唯一的结果对象, 不存在时创建
    private synchronized GnssResult getOrCreateResult(){

        if (collectData == null){
            collectData = new CollectData2<>();
        }

        if (collectData.results == null ){
            collectData.results = new ArrayList<>();
            collectData.results.add(new GnssResult());
        }else if(!collectData.results.isEmpty()){
            return collectData.results.get(0);
        }else{
            collectData.results.add(new GnssResult());
        }

        return collectData.results.get(0);
    }

    /**
     * Removing the pending timeout and then quitting the thread means no timeout can fire after a
     * finish. It also leaves handler null.
     */
    private synchronized void cancelTimeout() {
        if (handler != null) {
            handler.removeMessages(MSG_SCAN_TIMEOUT);
        }

        releaseHandler();
    }

    /**
     * getOrCreateResult runs before finishCollect so the results list holds at least one
     * GnssResult even on error. That result keeps any location or satellites gathered so far.
     */
    private void finishWithError(int errorCode,String errorMsg){
        cancelTimeout();

        reportError(errorCode,errorMsg,null);

        getOrCreateResult();

        finishCollect();
    }

    @SuppressLint("MissingPermission")
    private void onGnssStatus(GnssStatus status){
        if (++eventCount < minSatelliteEvents) {
            return;
        }

        List<GnssSatellite> usedSatellites = new ArrayList<>();

        int numSatellites = status.getSatelliteCount();
        for (int i = 0; i < numSatellites; ++i) {
            GnssSatellite satellite = new GnssSatellite();

            satellite.setPrn(status.getSvid(i));
            satellite.setHasEphemeris(status.hasEphemerisData(i));
            satellite.setHasAlmanac(status.hasAlmanacData(i));
            satellite.setUsedInFix(status.usedInFix(i));
            satellite.setSnr(status.getCn0DbHz(i));
            satellite.setElevation(status.getElevationDegrees(i));
            satellite.setAzimuth(status.getAzimuthDegrees(i));
            // The carrier frequency is read only on API 26 and above and only when reported.
            // Otherwise the satellite keeps its 0.0F default.
            if (Build.VERSION.SDK_INT >= 26 && status.hasCarrierFrequencyHz(i)) {
                satellite.setCarrierFrequency(status.getCarrierFrequencyHz(i));
            }

            usedSatellites.add(satellite);
        }

        GnssResult result = getOrCreateResult();
        result.setSatellites(usedSatellites);
        //检查是否完成
        tryFinish(result);
    }

    /**
     * 注册卫星状态回调并按指定的provider请求定位
     * @param provider
     */
    @SuppressLint("MissingPermission")
    private void requestLocation(String provider){
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                SWLog.d("Gnss addGnssStatusListener");
                locationManager.registerGnssStatusCallback(statusCallback);
                eventCount = 0;

                SWLog.tag("d").i("Gnss requestLocation with provider = " + provider);
                locationManager.requestLocationUpdates(provider, 0, 0F, this, CollectManager.getInstance().getWorkHandler().getLooper());
            }
        }catch (NullPointerException e){
            SWLog.tag("e").w(e,"Gnss failed");
        }
    }

    @SuppressLint("MissingPermission")
    private boolean processLocation(Location location) {
        GnssResult result = getOrCreateResult();
        result.setLocation(location);
        return tryFinish(result);
    }

    /**
     * 判断是否该停止
     * @param result
     * @return
     */
    private boolean isFinished(GnssResult result) {

        if (result == null){
            return false;
        }

        long currentTimeMillis = System.currentTimeMillis();
        long gapTime = currentTimeMillis - lastFixTime;

        List<GnssSatellite> satellites = result.getSatellites();
        Location location = result.getLocation();

        //超过定位超时后 卫星和位置都有即完成, 否则再超过无结果超时就以空卫星列表完成
        if (gapTime >= fixTimeoutMs) {
            if (satellites == null || location == null) {
                if (gapTime >= noFixTimeoutMs) {
                    result.setSatellites(Collections.emptyList());
                    return true;
                }

                return false;
            }

            return true;
        }

        if (satellites != null && !satellites.isEmpty() && location != null) {
            return true;
        }

        return false;
    }

    /**
     * 尝试完成
     * @param result
     * @return
     */
    @SuppressLint("MissingPermission")
    private boolean tryFinish(GnssResult result) {

        if (isFinished(result)) {
            SWLog.d("Gnss reportFinish");
            //中止状态监听
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(this);
            cancelTimeout();
            finishCollect();
            return true;
        }

        return false;
    }

    /**
     * Pending messages are dropped before quitting. On API 18 and above, quitSafely still lets
     * messages already due run. The finally block nulls both fields even if quitting throws, which
     * makes a second call a no-op.
     */
    private synchronized void releaseHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (handlerThread != null) {
                if (Build.VERSION.SDK_INT >= 18) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
            }
        }catch (Exception e){
            SWLog.tag("e").w(e,"releaseHandler fail");
        }finally {
            if (handler != null) {
                handler = null;
            }

            if (handlerThread != null) {
                handlerThread = null;
            }
        }
    }

    //扫描超时
    @SuppressLint("MissingPermission")
    private void onScanTimeout(){

        SWLog.tag("d").i("GnssCollecter scan timeout");
        synchronized (GnssCollector.class){
            //中止状态监听
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(this);
        }

        finishWithError(MSG_SCAN_TIMEOUT,SCAN_TIMEOUT_REASON);
    }



    @Override
    @SuppressLint("MissingPermission")
    protected LocationManager createSource(CollectStore storage){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager;
    }

    /**
     * Values of zero or below are ignored and the previous count is kept.
     */
    public GnssCollector setMinSatelliteEvents(int minSatelliteEvents) {
        if (minSatelliteEvents > 0) {
            this.minSatelliteEvents = minSatelliteEvents;
        }
        return this;
    }

    /**
     * 重置扫描超时时间, 限制在 0 ~ MAX_SCAN_TIMEOUT_MS 之间
     */
    public GnssCollector setFixTimeout(long timeout) {
        if (timeout < 0) {
            timeout = 0;
        } else if (timeout > MAX_SCAN_TIMEOUT_MS) {
            timeout = MAX_SCAN_TIMEOUT_MS;
        }

        this.fixTimeoutMs = timeout;

        return this;
    }

    @Override
    protected void onStartCollect(CollectStore storage,LocationManager manager) {

        boolean permission = PermissionUtils.hasPermissions(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        //检查是否拥有定位权限
        if (!permission){

                finishWithError(MSG_LOCATION_FAILED, NO_PERMISSION_REASON);
            return;
        }

        SWLog.d("Gnss onStartCollect");
        //开始定位
        String providerName = null;

        //优先使用网络定位, 没有时再用GPS
        LocationProvider provider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        if (provider == null){
            //查找GPS
            provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (provider != null){
                providerName = provider.getName();
            }
        }else{
            providerName = provider.getName();
        }

        if(!TextUtils.isEmpty(providerName)){
            requestLocation(providerName);
            //设置起始时间
            lastFixTime = System.currentTimeMillis();
            //设置超时消息
            Message msg = handler.obtainMessage();
            msg.what = MSG_SCAN_TIMEOUT;
            // Fires after fixTimeoutMs plus noFixTimeoutMs, so isFinished can reach its fix timeout
            // first.
            handler.sendMessageDelayed(msg, fixTimeoutMs + noFixTimeoutMs);

        }else{
            finishWithError(MSG_NO_PROVIDER, NO_PROVIDER_REASON);
    }
    }

    @Override
    public boolean checkAvailable() {
        StringBuilder sb = new StringBuilder();

        boolean passed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getPermissions();
            for (int idxPer = 0; idxPer < permissions.length; ++idxPer) {
                boolean grants = context.checkSelfPermission(permissions[idxPer]) == PackageManager.PERMISSION_GRANTED;
                if (!grants) {
                    passed = false;
                    sb.append(permissions[idxPer] + " 权限未设置为允许.\n");
                    setCheckMessage(sb.toString());
                    return passed;
                }
            }
        }

        setCheckMessage(sb.toString());
        return passed;
    }

    @Override
    public String[] getPermissions(){
        return new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * 重置无结果超时时间, 限制在 0 ~ DEFAULT_LOCATION_TIMEOUT_MS 之间
     */
    public GnssCollector setNoFixTimeout(long noFixTimeout) {
        if (noFixTimeout < 0) {
            noFixTimeout = 0;
        } else if (noFixTimeout > DEFAULT_LOCATION_TIMEOUT_MS) {
            noFixTimeout = DEFAULT_LOCATION_TIMEOUT_MS;
        }

        noFixTimeoutMs = noFixTimeout;
        return this;
    }

    @Override
    protected void releaseResource() {
        releaseHandler();
    }

    /**
     * Runs on the gps_timeout thread. Unknown codes are ignored, and returning false lets the
     * Handler fall back to its own handleMessage.
     */
    @Override public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            case MSG_SCAN_TIMEOUT:
                onScanTimeout();
                break;
        }

        return false;
    }

    /**
     * 定位结果回调  未完成时改用GPS继续定位, 没有GPS则按超时结束
     * @param location
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location){

        SWLog.d("Gnss onLocationChanged with provider = %s",location.getProvider());
        boolean finished = processLocation(location);
        // Not finished: location is requested again with GPS, unless GPS is already in use. This
        // re-registers the status callback and resets the event count. With no GPS provider it
        // ends as a scan timeout.
        if(!finished && !LocationManager.GPS_PROVIDER.equals(location.getProvider())){
            LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (provider != null) {
                String providerName = provider.getName();
                if(!TextUtils.isEmpty(providerName)){
                    requestLocation(providerName);
                }else{
                    onScanTimeout();
                }
            }else{
                onScanTimeout();
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Only satellite status changes are forwarded; the other callbacks do nothing.
     */
    private class GnssStatusListener extends GnssStatus.Callback{

        /**
         * GNSS 开始工作
         */
        @Override
        public void onStarted() {

        }

        /**
         * GNSS 停止工作
         */
        @Override
        public void onStopped() {

        }

        /**
         * 首次定位成功
         */
        @Override
        public void onFirstFix(int ttffMillis) {

        }

        /**
         * 卫星状态改变
         * @param status
         */
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {

                GnssCollector.this.onGnssStatus(status);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void uncaughtException(Thread t, Throwable e) {

        SWLog.tag("e").e(e,"GnssCollecter thread is died.");

        synchronized (GnssCollector.class){
            //中止状态监听
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(this);
        }

        finishWithError(MSG_THREAD_DIED,"thread died");
    }
}
