/*
 * Runs a process-wide singleton that binds to SWLocationService over AIDL and relays location
 * results, WiFi interception and WiFi interpolation between the app and that service. One of the
 * initialization overloads must run before getInstance. It records the context and start time in
 * ClientState and, in the main process, starts the service. Each register or add method stores its
 * object locally and then either calls the bound service at once or binds, after which
 * onServiceConnected replays every stored registration as a fresh binder stub. Results arrive on
 * binder threads and are posted to a Handler when one applies. The listener and interpolater
 * unregister methods clear their field and unbind once isIdle finds nothing left.
 */
package com.melvarex.x.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import androidx.annotation.Keep;

import com.logging.android.logger.ConsoleLogger;
import com.logging.android.logger.ExceptionLogger;
import com.melvarex.x.util.IntentUtil;
import com.melvarex.x.location.common.ClientState;
import com.melvarex.x.location.common.LogFactory;
import com.melvarex.x.location.common.ProcessUtil;
import com.melvarex.x.location.core.SDKConfig;
import com.melvarex.x.location.entities.LocationData;
import com.melvarex.x.location.entities.WifiItem;
import com.melvarex.x.location.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.location.interpolaters.wifi.WifiInterpolater;
import com.melvarex.x.location.service.ISWLocationService;
import com.melvarex.x.location.service.ISWLocationServiceCycleCallback;
import com.melvarex.x.location.service.ISWLocationServicePassiveCallback;
import com.melvarex.x.location.service.SWLocationService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * SWLocationClient ①定位api ②设置wifilist拦截器 ③设置经纬度插值器 ④设置周期定位
 **/
public class SWLocationClient implements ServiceConnection {

    /* Constructor */
    private SWLocationClient(Context context) {
        // The application context is kept rather than the passed one, so a singleton that lives
        // for the whole process does not keep a caller's Activity reachable.
        this.appContext = context.getApplicationContext();
        ClientState.setAppContext(context.getApplicationContext());
        ClientState.setStartTime(System.currentTimeMillis());

        if (SDKConfig.debug) {
            ExceptionLogger.setLogger(new ConsoleLogger());
        }
        // This logger is installed after the console logger, so it is the one in effect when the
        // constructor returns, even in debug mode.
        ExceptionLogger.setLogger(LogFactory.createLogger());

        String tipTitle = "Sub-Process initialization.";
        // Only the main process starts the service; other processes just log. Starting is separate
        // from binding, which happens later on the first register or add call.
        this.mainProcess = ProcessUtil.isMainProcess(context);
        if (this.mainProcess) {
            final Intent startIntent = new Intent(context, SWLocationService.class);
            IntentUtil.prepareIntent(startIntent);
            try {
                // A failed start is logged and construction continues, so the client still exists;
                // the later bindService with BIND_AUTO_CREATE can still create the service.
                context.startService(startIntent);
            } catch (Exception e) {
                ExceptionLogger.error(e, "startService failed");
            }
            tipTitle = "Main-Process initialization.";
        }
        ExceptionLogger.info(tipTitle);

        // Entries are keyed by each intercepter's getName(), so adding two intercepters that
        // report the same name keeps only the later one.
        this.wifiIntercepters = ClientState.createIntercepterMap(String.class, WifiIntercepter.class, 3);
    }

    /**
     * 使用单例模式，双重校验锁
     */
    private static volatile SWLocationClient instance;
    /**
     * Static and read again by CycleCallback for every delivery, so a change through setIsCycleUI
     * applies from the next cycle result onward.
     */
    public static boolean cycleUiEnabled = true;
    /* Variables */
    private static WeakReference<Handler> handlerRef;
    private final Context appContext;
    private final boolean mainProcess;
    /**
     * Set true only in onServiceConnected and false only in unbindIfIdle; register methods use it
     * to choose between calling the service directly and binding first.
     */
    private AtomicBoolean serviceBound = new AtomicBoolean(false);
    /* Service state */
    private ISWLocationService locationService;
    /* Callback state */
    private LocationListener locationListener;
    private CycleLocationListener cycleLocationListener;
    private WifiInterpolater wifiInterpolater;
    private Map<String, WifiIntercepter> wifiIntercepters;

    /**
     * The connection result arrives later through onServiceConnected. Calls made before that
     * arrives each issue another bindService with this same connection object.
     */
    private void bindService() {
        Intent intent = new Intent(appContext, SWLocationService.class);
        appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * True only when no cycle listener, on-demand listener, interpolater or intercepter remains.
     * For example, an interpolater registered on its own keeps the binding alive after both
     * listeners are removed.
     */
    private boolean isIdle() {
        return cycleLocationListener == null
                && locationListener == null
                && wifiInterpolater == null
                && (this.wifiIntercepters == null || this.wifiIntercepters.isEmpty());
    }

    /**
     * Does nothing while unbound. callbackHandler is dropped whenever no on-demand listener
     * remains, even when other registrations keep the binding.
     */
    private void unbindIfIdle() {
        if (!serviceBound.get()) {
            return;
        }
        if (locationListener == null) {
            callbackHandler = null;
        }

        if (isIdle()) {
            // After unbinding, locationService is null and serviceBound false, so the next
            // register call binds again and its replay starts from scratch.
            appContext.unbindService(SWLocationClient.this);
            ExceptionLogger.info("unbind Service");
            locationService = null;

            serviceBound.set(false);
        }
    }

    /**
     * The new Handler is strongly held only by the caller's local variable, so the garbage
     * collector can clear the reference between uses; that is why every reader checks get() for
     * null.
     */
    private static WeakReference<Handler> createMainHandler() {
        return new WeakReference<>(new Handler(Looper.getMainLooper()));
    }

    @Keep
    public static SWLocationClient getInstance() {
        // Throws until one of the initialization overloads has run; it never creates the instance
        // itself.
        if (instance == null) {
            throw new RuntimeException("Have you ever call SWLocationClient#initialization first?");
        }
        return instance;
    }

    @Keep
    public static void initialization(Context context) {
        // Defaults along the chain: debug false, cycleUi true, remoteOnly false.
        initialization(context, false);
    }

    @Keep
    public static void initialization(Context context, boolean debug) {
        initialization(context, debug, true);
    }

    @Keep
    public static void initialization(Context context, boolean debug, boolean cycleUi) {
        initialization(context, debug, cycleUi, false);
    }

    @Keep
    public static void initialization(Context context, boolean debug, boolean cycleUi, boolean remoteOnly) {
        // Double-checked locking on the volatile instance. Only the first call applies its flags;
        // later calls return without touching SDKConfig, cycleUiEnabled or the handler.
        if (instance == null) {
            synchronized (SWLocationClient.class) {
                if (instance == null) {
                    SDKConfig.debug = debug;
                    SDKConfig.remoteOnly = remoteOnly;
                    cycleUiEnabled = cycleUi;
                    if (cycleUiEnabled) {
                        // The main Handler is created eagerly only when cycle results go to the UI
                        // thread; otherwise it is created lazily on first need.
                        handlerRef = SWLocationClient.createMainHandler();
                    }
                    instance = new SWLocationClient(context);
                }
            }
        }
    }

    /**
     * 周期定位结果是否切换到主线程回调
     */
    @Keep
    public static void setIsCycleUI(boolean value) {
        // Not synchronized; takes effect for cycle results delivered after the write is visible.
        cycleUiEnabled = value;
    }

    // =============================================================================================

    /**
     * 按需定位结果回调所使用的Handler
     */
    private Handler callbackHandler;

    /**
     * 添加WiFi拦截器
     *
     * @param wifiIntercepter WiFi拦截器
     */
    @Keep
    public void addWifiIntercepter(WifiIntercepter wifiIntercepter) {
        // A null intercepter is rejected with IllegalArgumentException before any state changes.
        if (wifiIntercepter == null) {
            throw new IllegalArgumentException(String.format("请传入非空的 %s !", WifiIntercepter.class.getSimpleName()));
        }

        // What crosses the binder is a new WifiIntercepterStub, not the given intercepter; that
        // stub fans each call out to every entry in wifiIntercepters. When unbound, binding is
        // started and onServiceConnected registers the stub if the map is non-empty.
        if (serviceBound.get()) {
            try {
                ExceptionLogger.info("addWifiIntercepter start");
                locationService.registerWifiIntercepter(new SWLocationClient.WifiIntercepterStub());
                ExceptionLogger.info("addWifiIntercepter succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        } else {
            bindService();
        }

        try {
            ExceptionLogger.debug("getIntercepterName start");
            // getName is declared to throw RemoteException, hence the catch. ServiceConnection
            // callbacks run on the main thread, so when this method is called from the main thread
            // the entry is in the map before onServiceConnected checks its size.
            this.wifiIntercepters.put(wifiIntercepter.getName(), wifiIntercepter);
            ExceptionLogger.debug("getIntercepterName succ");
        } catch (RemoteException e) {
            ExceptionLogger.error(e, "failed with RemoteException");
        }
    }

    @Keep
    public void clearIntercepters() {
        // Clears only the service side. wifiIntercepters keeps its entries, so isIdle still counts
        // them and WifiIntercepterStub would still dispatch to them.
        if (locationService != null) {
            try {
                ExceptionLogger.info("clearIntercepters start");
                locationService.clearIntercepters();
                ExceptionLogger.info("clearIntercepters succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface returns a proxy for the remote binder; a null result leaves every flag
        // unchanged.
        locationService = ISWLocationService.Stub.asInterface(service);
        if (locationService != null) {
            // Marked bound before the replay below, so register calls made from now on go straight
            // to the service.
            serviceBound.set(true);

            ExceptionLogger.info("Service start success.");
            // Setup smart-locate stub for client.
            if (locationListener != null) {
                try {
                    locationService.registerPassive(new PassiveCallback());
                    ExceptionLogger.info("registerPassive succ");
                } catch (RemoteException e) {
                    ExceptionLogger.error(e, "failed with RemoteException");
                }
            }
            // Setup cycle-locate stub for client.
            if (cycleLocationListener != null) {
                try {
                    locationService.registerCycle(new CycleCallback());
                    ExceptionLogger.info("registerCycle succ");
                } catch (RemoteException e) {
                    ExceptionLogger.error(e, "failed with RemoteException");
                }
            }
            // Setup wifi intercepter stub for client.
            if (this.wifiIntercepters.size() > 0) {
                try {
                    ExceptionLogger.info("addWifiIntercepter start");
                    locationService.registerWifiIntercepter(new SWLocationClient.WifiIntercepterStub());
                    ExceptionLogger.info("addWifiIntercepter succ");
                } catch (RemoteException e) {
                    ExceptionLogger.error(e, "failed with RemoteException");
                }
            }
            // Setup wifi interpolater stub for client.
            if (wifiInterpolater != null) {
                try {
                    ExceptionLogger.info("interpolater start");
                    locationService.registerWifiInterpolater(new SWLocationClient.WifiInterpolaterStub());
                    ExceptionLogger.info("interpolater succ");
                } catch (RemoteException e) {
                    ExceptionLogger.error(e, "failed with RemoteException");
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * 定义周期定位回调监听器
     */
    @Keep
    public void registerCycleLocationListener(CycleLocationListener cycleLocationListener) {
        if (cycleLocationListener == null) {
            throw new IllegalArgumentException(String.format("请传入非空的 %s !", CycleLocationListener.class.getSimpleName()));
        }

        ExceptionLogger.info("registerCycle start");
        // Stored before the bound check so onServiceConnected finds it during the replay. Calling
        // again replaces the listener and registers another stub with the service.
        this.cycleLocationListener = cycleLocationListener;

        if (serviceBound.get()) {
            try {
                locationService.registerCycle(new SWLocationClient.CycleCallback());
                ExceptionLogger.info("registerCycle succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        } else {
            bindService();
        }

    }

    /**
     * 定义按需定位回调监听器
     */
    @Keep
    public void registerLocationListener(LocationListener locationListener) {
        if (locationListener == null) {
            throw new IllegalArgumentException(String.format("请传入非空的 %s !", LocationListener.class.getSimpleName()));
        }

        ExceptionLogger.info("registerPassive start");
        // Same ordering as the cycle listener: the field must be set before binding so the replay
        // registers a PassiveCallback. sceneRecognize also requires this field.
        this.locationListener = locationListener;

        if (serviceBound.get()) {
            try {
                locationService.registerPassive(new SWLocationClient.PassiveCallback());
                ExceptionLogger.info("registerPassive succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        } else {
            bindService();
        }
    }

    /**
     * 添加经纬度插值器接口的实现类
     *
     * @param wifiInterpolater 经纬度插值器接口的实现类
     */
    @SuppressWarnings("unused")
    @Keep
    public void registerWifiInterpolater(WifiInterpolater wifiInterpolater) {
        if (wifiInterpolater == null) {
            throw new IllegalArgumentException(String.format("请传入非空的 %s !", WifiInterpolater.class.getSimpleName()));
        }

        // When bound, the given interpolater object is passed to the service directly. When
        // unbound, onServiceConnected later registers a WifiInterpolaterStub that reads this field
        // at each call.
        this.wifiInterpolater = wifiInterpolater;
        if (serviceBound.get()) {
            if (locationService != null) {
                try {
                    ExceptionLogger.info("registerinterpolater start");
                    locationService.registerWifiInterpolater(wifiInterpolater);
                    ExceptionLogger.info("registerinterpolater succ");
                } catch (RemoteException e) {
                    ExceptionLogger.error(e, "failed with RemoteException");
                }
            }

        } else {
            // The bound branch silently skips registration if locationService is null; this
            // unbound branch binds.
            bindService();
        }

    }

    /**
     * 删除WiFi拦截器
     *
     * @param wifiIntercepter WiFi拦截器的实现类
     */
    @SuppressWarnings("unused")
    @Keep
    public void removeWifiIntercepter(WifiIntercepter wifiIntercepter) {
        if (wifiIntercepter == null) {
            throw new IllegalArgumentException(String.format("请传入非空的 %s !", WifiIntercepter.class.getSimpleName()));
        }

        // Removal is by name, so any intercepter reporting the same getName() removes the stored
        // entry, even if it is a different object.
        if (!this.wifiIntercepters.isEmpty()) {
            try {
                ExceptionLogger.debug("getIntercepterName start");
                this.wifiIntercepters.remove(wifiIntercepter.getName());
                ExceptionLogger.debug("getIntercepterName succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        }

        // The service-side registration is dropped only once the local map is empty. For example,
        // with two named intercepters, removing one leaves the service stub in place to dispatch
        // to the other.
        if (this.wifiIntercepters.isEmpty() && locationService != null) {
            try {
                ExceptionLogger.info("removeWifiIntercepter start");
                locationService.unregisterWifiIntercepter();
                ExceptionLogger.info("removeWifiIntercepter succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        }
    }

    /**
     * 定位接口 开始按需定位
     *
     * @return requestLocation 开始定位是否成功
     * @deprecated 此接口直接复用场景感知逻辑，不推荐使用
     */
    @Deprecated
    @Keep
    public synchronized boolean requestLocationData() {
        // Goes through requestLocationData(String) to sceneRecognizeUI, so results are delivered
        // on the main thread.
        return requestLocationData(null);
    }

    /**
     * 定位接口 开始按需定位
     *
     * @return requestLocation 开始定位是否成功
     * @deprecated 此接口直接复用场景感知逻辑，不推荐使用
     */
    @Deprecated
    @Keep
    public synchronized boolean requestLocationData(String extend) {
        // extend is passed unchanged to sceneRecognizeUI, which posts the result to the
        // main-looper Handler.
        return sceneRecognizeUI(extend);
    }

    /**
     * <p>
     * 定位接口 开始按需定位 不弹出UI，也不绑定空到定义好的特征字符串
     * </p>
     *
     * @return 开始定位是否成功
     */
    @Keep
    public synchronized boolean sceneRecognize() {
        // A null handler means results run on the binder thread that delivers them.
        return sceneRecognize(null, null);
    }

    /**
     * <p>
     * 定位接口 开始按需定位 不弹出UI，绑定回调到定义好的特征字符串
     * </p>
     *
     * @param handler 定位结果回调所使用的Handler
     * @param extend  定位后回调的绑定特征字符串
     * @return 开始定位是否成功
     */
    @Keep
    public synchronized boolean sceneRecognize(Handler handler, String extend) {
        // Both a listener and a connected service are required. Because binding is asynchronous, a
        // call made right after the first registerLocationListener returns false until
        // onServiceConnected has run.
        if (locationListener == null) {
            ExceptionLogger.info("Need to register relevant listener first.");
            return false;
        } else if (locationService == null) {
            ExceptionLogger.info("Service not ready yet");
            return false;
        }

        // A null extend sends null bytes to the service. UTF-8 is a charset every Java platform
        // must support, so the catch is not reached in practice.
        byte[] extendBytes = null;
        if (extend != null) {
            try {
                extendBytes = extend.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.error(e, "failed with UnsupportedEncodingException");
            }
        }

        // Call passive-locate impl.
        boolean isPassiveCall = false;
        try {
            // The service's answer is the return value. A RemoteException leaves it false, so the
            // request reports failure.
            isPassiveCall = locationService.passiveCall(extendBytes);
            ExceptionLogger.debug("Binder Passive call %s", isPassiveCall);
        } catch (RemoteException e) {
            ExceptionLogger.error(e, "Binder Passive call %s", false);
        }

        // The handler is stored only when the service accepts the request, and it replaces any
        // earlier one. For example, a UI request followed by sceneRecognize(null) sends results
        // still pending from the first request to the binder thread.
        if (isPassiveCall) {
            callbackHandler = handler;
        }
        ExceptionLogger.info("Passive call %s", isPassiveCall);
        return isPassiveCall;
    }

    @Keep
    public synchronized boolean sceneRecognize(String extend) {
        // Same as the two-argument form with no Handler, so results run on the binder thread.
        return sceneRecognize(null, extend);
    }

    @Keep
    public synchronized boolean sceneRecognizeUI() {
        // No feature string is bound to the request.
        return sceneRecognizeUI(null);
    }

    /**
     * 场景绪论定位回调将回调在主线程
     *
     * @param extend 绑定的特征串
     * @return 返回定位是否成功
     */
    @Keep
    public synchronized boolean sceneRecognizeUI(String extend) {
        // Reuses the shared main-looper Handler, or recreates it and stores it back in handlerRef
        // if it was cleared, so cycle callbacks can reuse it.
        Handler handler = handlerRef == null ? null : handlerRef.get();
        if (handler == null) {
            handler = (handlerRef = SWLocationClient.createMainHandler()).get();
        }

        return sceneRecognize(handler, extend);
    }

    @Keep
    public void unregisterCycleLocationListener() {
        if (locationService != null) {
            try {
                ExceptionLogger.info("unregisterCycle start");
                // The service side is cleared first. If locationService is null, only the local
                // field is cleared, and the unbind check still runs.
                locationService.unRegisterCycle();
                ExceptionLogger.info("unregisterCycle succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        }

        // Clean cycle locate callback.
        cycleLocationListener = null;
        // May unbind if this was the last registration.
        unbindIfIdle();
    }

    @Keep
    public void unregisterLocationListener() {
        if (locationService != null) {
            try {
                ExceptionLogger.info("unregisterPassive start");
                locationService.unRegisterPassive();
                ExceptionLogger.info("unregisterPassive succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        }

        // Clean passive locate callback.
        locationListener = null;
        // Clearing the listener also lets unbindIfIdle drop callbackHandler, and PassiveCallback
        // then ignores any late results.
        unbindIfIdle();
    }

    @Keep
    public void unregisterWifiInterpolater() {
        if (locationService != null) {
            try {
                ExceptionLogger.info("unregisterinterpolater start");
                locationService.unregisterWifiInterpolater();
                ExceptionLogger.info("unregisterinterpolater succ");
            } catch (RemoteException e) {
                ExceptionLogger.error(e, "failed with RemoteException");
            }
        }

        // Cleared even if the remote call failed, so isIdle no longer counts the interpolater.
        wifiInterpolater = null;
        unbindIfIdle();
    }

    @Keep
    public void setExtendParameterCycle(String extend) {
        // Reads the field once into a local, so an unbind that nulls the field between the check
        // and the call cannot cause a NullPointerException here.
        ISWLocationService service = locationService;
        if (service == null) {
            ExceptionLogger.info("Service not ready yet");
            return;
        }
        boolean isSuc = false;
        try {
            service.setExtendParameterCycle(extend);
        } catch (RemoteException e) {
            ExceptionLogger.error(e, "setExtendParameterCycle %s.", isSuc);
        }

    }

    /**
     * WiFi拦截器接口的实现类
     */
    class WifiIntercepterStub extends WifiIntercepter.Stub {

        @Override
        public String getName() throws RemoteException {
            // Every stub reports the same constant name.
            return WifiIntercepterStub.class.getSimpleName();
        }

        @Override
        public void intercept(List<WifiItem> wifiItems) throws RemoteException {
            // Reads the live map on each call, so intercepters added after registration are
            // included without registering again.
            dispatchIntercept(wifiItems, SWLocationClient.this.wifiIntercepters);
        }

        private void dispatchIntercept(List<WifiItem> wifiItems, Map<String, WifiIntercepter> collection) {
            // Each intercepter receives the same list object in map iteration order, so in-place
            // edits made by one are seen by the next. A RemoteException from one is logged and the
            // loop continues.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                for (Map.Entry<String, WifiIntercepter> item : collection.entrySet()) {
                    String key = item.getKey();
                    WifiIntercepter intercepter = item.getValue();
                    try {
                        ExceptionLogger.info("intercept start");
                        intercepter.intercept(wifiItems);
                        ExceptionLogger.info("intercept succ");
                    } catch (RemoteException e) {
                        ExceptionLogger.error(e, "failed with RemoteException");
                    }
                }
            } else {
                for (Map.Entry<String, WifiIntercepter> item : collection.entrySet()) {
                    WifiIntercepter intercepter = item.getValue();
                    try {
                        ExceptionLogger.info("intercept start");
                        intercepter.intercept(wifiItems);
                        ExceptionLogger.info("intercept succ");
                    } catch (RemoteException e) {
                        ExceptionLogger.error(e, "handleIntercept failed");
                    }
                }
            }
        }
    }

    /**
     * WiFi经纬度插值器接口的实现类
     */
    class WifiInterpolaterStub extends WifiInterpolater.Stub {

        @Override
        public List<WifiItem> interpolate() throws RemoteException {
            // Forwards to whatever interpolater the field holds at the time of the call.
            return wifiInterpolater.interpolate();
        }
    }

    // =============================================================================================
    private class PassiveCallback extends ISWLocationServicePassiveCallback.Stub {

        @Override
        public void callbackPassiveSuccess(final int retCode, final String msg, final LocationData location) throws RemoteException {
            // Runs on a binder thread of this process.
            ExceptionLogger.debug("Passive callbackSuccess retCode:%s msg:%s isPassiveCall:%s LocationData:%s", retCode, msg, true, location);
            if (locationListener != null) {
                // Read once into a local so the null check and the post use the same Handler even
                // if a new request replaces it concurrently.
                Handler handler = callbackHandler;
                // Without a handler the result is delivered on the binder thread.
                if (handler == null) {
                    locationListener.onLocationSuccess(retCode, msg, location);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read again when the Runnable runs; if it was
                        // unregistered after posting, the result is dropped.
                        LocationListener listener = locationListener;
                        if (listener != null) {
                            listener.onLocationSuccess(retCode, msg, location);
                        }
                    }
                });
            }
        }

        @Override
        public void callbackPassiveFail(final int failType, final String failMsg) throws RemoteException {
            ExceptionLogger.debug("Passive callbackFail failType:%s failMsg:%s", failType, failMsg);
            if (locationListener != null) {
                Handler handler = callbackHandler;
                // Same dispatch rule as success: no handler means a direct call on the binder
                // thread.
                if (handler == null) {
                    locationListener.onError(failType, failMsg);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LocationListener listener = locationListener;
                        if (listener != null) {
                            listener.onError(failType, failMsg);
                        }
                    }
                });
            }
        }
    }

    private class CycleCallback extends ISWLocationServiceCycleCallback.Stub {

        @Override
        public void callbackCycleSuccess(final int retCode, final String msg, final LocationData location) throws RemoteException {
            ExceptionLogger.debug("Cycle callbackSuccess retCode:%s msg:%s LocationData:%s", retCode, msg, location);
            if (cycleLocationListener != null) {
                // Checked on every result, so setIsCycleUI switches delivery threads at runtime.
                if (cycleUiEnabled) {
                    // Recreates the main Handler when the weak reference was cleared, so a post
                    // target always exists.
                    Handler handler = handlerRef == null ? null : handlerRef.get();
                    if (handler == null) {
                        handler = (handlerRef = SWLocationClient.createMainHandler()).get();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CycleLocationListener listener = cycleLocationListener;
                            if (listener != null) {
                                listener.onCycleLocationSuccess(retCode, msg, location);
                            }
                        }
                    });
                } else {
                    // Delivered directly on the binder thread when UI delivery is off.
                    cycleLocationListener.onCycleLocationSuccess(retCode, msg, location);
                }
            }
        }

        @Override
        public void callbackCycleFail(final int failType, final String failMsg) throws RemoteException {
            ExceptionLogger.debug("Cycle callbackFail failType:%s failMsg:%s", failType, failMsg);
            if (cycleLocationListener != null) {
                // Errors follow the same thread choice as successes, so success and error
                // callbacks for one listener arrive on the same thread.
                if (cycleUiEnabled) {
                    Handler handler = handlerRef == null ? null : handlerRef.get();
                    if (handler == null) {
                        handler = (handlerRef = SWLocationClient.createMainHandler()).get();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read again when the Runnable runs, so an error
                            // posted before unregisterCycleLocationListener is dropped instead of
                            // delivered.
                            CycleLocationListener listener = cycleLocationListener;
                            if (listener != null) {
                                listener.onCycleError(failType, failMsg);
                            }
                        }
                    });
                } else {
                    cycleLocationListener.onCycleError(failType, failMsg);
                }
            }
        }
    }

}
