/*
 * Application subclass that starts the app's SDKs in a fixed order at launch and then holds
 * process-wide state. onCreate records the start time, opens a 30-second safe-mode window in the
 * main process, resolves the environment mode and ttid, and publishes the static instance. It then
 * calls initSecondAliServiceSDK, which does the heavy setup only after the privacy-policy check
 * passes. That method splits the work between steps for the main process only and steps for every
 * process. Other code reads the mode, ttid, camera and kick-off state through getters, and posts
 * work to the main thread through the shared Handler.
 */
package com.alibaba.android;

import android.app.Application;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.alibaba.aliflutter.config.AppConfigManager;
import com.alibaba.android.proxy.CommonLogger;
import com.alibaba.android.proxy.ProxyLocator;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.MakeupManager;
import com.alibaba.android.luffy.biz.offline.AppRuningState;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.CrashHandler;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.ThreadPoolConfig;
import com.alibaba.android.luffy.push.NotificationService;
import com.alibaba.android.luffy.tools.AliServiceAccess;
import com.alibaba.android.luffy.tools.TtidHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.LoggerServiceManager;
import com.alibaba.android.luffy.tools.ChannelConfig;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;
import com.alibaba.android.rainbow_infrastructure.FileLogger;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.update.sdk.callback.UpdateCallback;
import com.alibaba.android.update4mtl.UpdateManager;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.melvarex.x.location.CycleLocationListener;
import com.melvarex.x.location.SWLocationClient;
import com.melvarex.x.location.entities.LocationData;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class RBApplication extends Application {

    public static final boolean DEBUG_ENABLED = false;
    public static final boolean LOGGING_ENABLED = true;
    /**
     * Environment codes kept in developMode and passed to the messaging, IM and update SDKs;
     * initOpenIM receives true only for ENV_ONLINE.
     */
    public static final int ENV_ONLINE = 0;
    public static final int ENV_PREPARE = 1;
    public static final int ENV_TEST = 2;

    /**
     * Null until initWeChatApi runs inside initSecondAliServiceSDK.
     */
    private static IWXAPI wxApi;

    private static final String TAG = "RBApplication";
    /**
     * Null before onCreate; set there before initSecondAliServiceSDK and calculateImageCacheSize
     * read it through getInstance.
     */
    private static RBApplication instance;
    /**
     * True only during the first 30 seconds after a main-process onCreate; see startSafeModeTimer.
     */
    private boolean safeModeCounting;
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Set in onCreate to the raw TTID with a "ttid_" prefix, e.g. raw 100 becomes ttid_100;
     * isMonkeyEnv compares the raw value instead.
     */
    private String ttid;
    /**
     * Stays ENV_TEST only until initDevelopMode replaces it during onCreate.
     */
    private int developMode = RBApplication.ENV_TEST;
    private boolean viewpagerScrollEnabled = false;
    /**
     * Back camera until setCameraType changes it.
     */
    private CameraType cameraType = CameraType.BACK;
    private boolean receiveKickOff = false;
    private String pendingTag = "";
    private long beginTime;
    /**
     * Raw TTID value that isMonkeyEnv matches; a match makes initDevelopMode force ENV_PREPARE.
     */
    private String monkeyTtid = "100"; //Monkey 的环境

    {
        // Instance initializer, run when the Application object is constructed, so the
        // share-platform ids are set before any of onCreate runs.
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        //微信 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        //新浪微博 appkey appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setDing("YOUR_DINGTALK_APP_ID");
    }

    private CommonLogger commonLogger;
    /**
     * Created while the Application is constructed on the main thread, so it binds to the main
     * looper and every runnable given to post, postDelayed and the safe-mode timer runs there.
     */
    private Handler handler = new Handler();

    /**
     * Returns the application label in lower case, or null when the package lookup or the string
     * resource read throws.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RBApplication getInstance() {
        return instance;
    }

    public static IWXAPI getWeiXinApi() {
        return wxApi;
    }

    /**
     * Picks the bitmap memory cache size in bytes from the per-app memory class. Below 32 MB it
     * gives 4 MB, below 64 MB it gives 6 MB, and otherwise one sixth of the memory class (8 MB
     * before Honeycomb). For example, a memory class of 256 is 268435456 bytes, which gives a
     * cache of 44739242 bytes. It reads the static instance, so onCreate must already have set it.
     */
    private int calculateImageCacheSize() {
        Context context = instance;
        //calculate memory class of this device
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass() * 1024 * 1024;
        final int maxMemory = Math.min(memoryClass, Integer.MAX_VALUE);

        int mCacheSize;
        if (maxMemory < 32 * 1024 * 1024) {
            mCacheSize = 4 * 1024 * 1024;
        } else if (maxMemory < 64 * 1024 * 1024) {
            mCacheSize = 6 * 1024 * 1024;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mCacheSize = 8 * 1024 * 1024;
            } else {
                mCacheSize = maxMemory / 6;
            }
        }
        return mCacheSize;
    }

    private void initBlockCanary() {
        com.github.moduth.blockcanary.BlockCanary.install(this, new BlockCanaryConfig())
                .start();
    }

    /**
     * Resolves developMode by priority. An ENV_TEST value from EnvModeReader is kept; otherwise
     * the monkey TTID forces ENV_PREPARE. Failing both, the saved api_mode (default ENV_ONLINE)
     * replaces the reader's value unless it is ENV_TEST. For example, reader 0 with api_mode 1
     * gives 1, while reader 1 with api_mode 2 stays 1.
     */
    private void initDevelopMode() {
        developMode = com.alibaba.android.luffy.env.EnvModeReader.getEnvMode(this);
        if (developMode == ENV_TEST) {
            return;
        } else if (isMonkeyEnv()) {
            developMode = ENV_PREPARE;
            return;
        }

        int apiMode = PreferenceUtils.getInstance().getInt("api_mode", ENV_ONLINE);
        if (apiMode == ENV_TEST) {
            return;
        }

        developMode = apiMode;
        LogUtils.d("initDevelopMode", "mDevelopMode = " + developMode);
    }

    /**
     * The core thread count is the CPU count, capped at 5 once it exceeds 4, and the maximum is
     * twice that. So 8 cores give 5 and 10, and 2 cores give 2 and 4.
     */
    private void initThreadPool() {
        ThreadPoolConfig threadPoolConfig = new ThreadPoolConfig();
        int threadNum = Runtime.getRuntime().availableProcessors();
        threadNum = threadNum > 4 ? 5 : threadNum;
        threadPoolConfig.setMaxThreadNum(threadNum * 2);
        threadPoolConfig.setThreadNum(threadNum);
        DownloadManager.getInstance().init(threadPoolConfig);
    }

    private void initFresco() {
        MemoryTrimmableRegistry memoryTrimmableRegistry = com.facebook.common.memory.NoOpMemoryTrimmableRegistry.getInstance();
        // When the suggested trim ratio equals that of any of the three low-memory trim types, the
        // whole image memory cache is cleared; other trim types are only logged. Exceptions are
        // caught and logged so a trim callback does not propagate them.
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType memoryTrimType) {
                try {
                    double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();

                    LogUtils.w(TAG, "suggestedTrimRatio " + suggestedTrimRatio);
                    LogUtils.w(TAG, "OnCloseToDalvikHeapLimit " + MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio());
                    LogUtils.w(TAG, "OnSystemLowMemoryWhileAppInBackground " + MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio());
                    LogUtils.w(TAG, "OnSystemLowMemoryWhileAppInForeground " + MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio());


                    //go through all other levels of trimming
                    if (Double.compare(MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio(),
                            suggestedTrimRatio) == 0
                            ||
                            Double.compare(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio(),
                                    suggestedTrimRatio) == 0
                            ||
                            Double.compare(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio(), suggestedTrimRatio) == 0) {
                        //清空缓存
                        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "MemoryTrimmableRegistry trim ex " + e.toString());
                }


            }
        });


        // The size is computed each time the supplier is queried, not when it is registered. It
        // allows 128 entries, or 56 from Lollipop on, with the eviction queue at half the cache
        // size and no per-entry or eviction-entry limit.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = () -> {
            int maxCacheEntries = 128;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                maxCacheEntries = 56;
            }
            final int maxCacheSize = calculateImageCacheSize();

            return new MemoryCacheParams(
                    maxCacheSize,
                    maxCacheEntries,
                    maxCacheSize / 2,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        };

        // Disk cache capped at 80 MB, in a fresco_cache folder under the directory RainbowFileUtil
        // returns.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryName("fresco_cache")
                .setMaxCacheSize(80L * 1024 * 1024)
                .setBaseDirectoryPath(RainbowFileUtil.getCacheDir(this))
                .build();

        // RGB_565 decodes at 2 bytes per pixel instead of 4, halving bitmap memory but dropping
        // alpha; downsampling and network resizing shrink decoded images further.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .build();
        Fresco.initialize(this, config);
    }

    /**
     * Registers the logger proxy before asking the locator for the common_logger service; the
     * service is fetched only once and kept in commonLogger.
     */
    private void initServiceProxy() {
        ProxyLocator.registerProxy(new LoggerServiceManager(getApplicationContext()));
        if (commonLogger == null) {
            commonLogger = (CommonLogger) ProxyLocator.getProxy().getService("common_logger");
        }
    }

    private void initRainbowInfrastructure() {
        RBMsgManager.getInstance().init(this, developMode);
        // The older IM kit that OpenIMHelper logs in to needs its application and app key first.
        com.alibaba.android.rainbow_infrastructure.OpenIMHelper.getInstance().initOpenIM(this, developMode == ENV_ONLINE);
    }

    /**
     * The client is initialized before getInstance is used; the cycle listener only logs the error
     * text or the POI id of each fix.
     */
    private void initLocationClient() {
        SWLocationClient.initialization(this);
        SWLocationClient.getInstance().registerCycleLocationListener(new CycleLocationListener() {
            @Override
            public void onCycleError(int i, String s) {
                LogUtils.d(TAG, "shuwei location error: " + s);
            }

            @Override
            public void onCycleLocationSuccess(int i, String s, LocationData locationData) {
                LogUtils.d(TAG, "shuwei location: " + (locationData == null ? "null" : locationData.getPoiId()));
            }
        });
    }

    private void initUpdateSdk() {
        StringBuilder sb = new StringBuilder();
        sb.append(ttid).append("@rainbow_android_android_").append(SystemUtils.getVersionName(this));
        LogUtils.i(TAG, sb.toString());

        UpdateManager.getInstance()
                .setDownloadDirectory(this, "/sdcard/auf/downloads")
                .init(this, "rainbow_android", sb.toString(), developMode, "AllInOne", new UpdateCallback(this));
    }

    /**
     * Loads the native libraries in this order; System.loadLibrary throws UnsatisfiedLinkError at
     * the first one it cannot find, and the rest stay unloaded.
     */
    private void loadNativeLibraries() {
        System.loadLibrary("fdk-aac");
        System.loadLibrary("live-openh264");
        System.loadLibrary("alivcffmpeg");
        System.loadLibrary("alivch264enc");
        System.loadLibrary("QuCore");
    }

    /**
     * Runs on every connectivity change and records online or offline state. Only when the network
     * is available does it re-run init for the sticker, filter and makeup managers, and the AI
     * scene list, whose needRetry checks return true.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("ConnectionChangeReceiver", "onReceive " + (intent == null ? "null" : intent.getAction()));
            if (NetworkUtils.isNetworkAvailable(context)) {
                AppStateManager.getInstance().setAppRuningState(AppRuningState.ON_LINE);

                //retry
                if (StickerManager.getInstance().needRetry()) {
                    StickerManager.getInstance().init(null);
                }
                if (FilterManager.getInstance().needRetry()) {
                    FilterManager.getInstance().init(null);
                }
                if (FilterManager.getInstance().sceneNeedRetry()) {
                    FilterManager.getInstance().initAISceneAllList();
                }
                if (MakeupManager.getInstance().needRetry()) {
                    MakeupManager.getInstance().init(null);
                }
            } else {
                AppStateManager.getInstance().setAppRuningState(AppRuningState.OFF_LINE);
            }
        }
    };

    /**
     * Registered at runtime on the application context, so it receives broadcasts for as long as
     * the process lives.
     */
    private void registerNetworkReceiver() {
        IntentFilter networkChangeFilter = new IntentFilter();
        networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, networkChangeFilter);
    }

    /**
     * After this runs, getWeiXinApi returns the registered handle instead of null.
     */
    private void initWeChatApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Opens a 30-second window in which countSafeMode returns true. When the delayed task runs, it
     * resets a set safe-mode clear flag to false and closes the window.
     */
    private void startSafeModeTimer() {
        safeModeCounting = true;
        handler.postDelayed(() -> {
            if (PreferenceUtils.getInstance().getSafeModeClearFlag()) {
                PreferenceUtils.getInstance().setSafeModeClearFlag(false);
            }
            safeModeCounting = false;
        }, 30 * 1000);
    }

    public boolean canViewpagerScroll() {
        return viewpagerScrollEnabled;
    }

    /**
     * The timer starts only in the main process, so in other processes this is always false.
     */
    public boolean countSafeMode() {
        return safeModeCounting;
    }

    public long getBeginTime() {
        return beginTime;
    }

    private int cameraPosition = 0;

    public int getCameraPosition() {
        return cameraPosition;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public int getDevelopMode() {
        return developMode;
    }

    public String getTtid() {
        return ttid;
    }

    /**
     * Does nothing unless PrivacyPolicyDialogHelper reports true. It then sets up the service SDK
     * key, init and log password, analytics, crash handling, networking, images and the download
     * pool. Only the main process also gets messaging, notifications, the logger proxy and
     * updates. Every process gets location, WeChat, block monitoring and the network receiver. It
     * reads getInstance(), ttid and developMode, so onCreate must set them before calling it.
     */
    public void initSecondAliServiceSDK() {
        if (!com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper.isPrivacyPolicyDialogShow()) {
            return;
        }
        LogUtils.d("RBApplication", "initAliServiceAccess");
        AliServiceAccess.initAppKey(RBApplication.getInstance());
        AliServiceAccess.init(RBApplication.getInstance(), RBApplication.getInstance().getDevelopMode());
        LogUtils.setPassword(AliServiceAccess.getZipPassword());

        UMShareAPI.get(this);

        // The prefixed ttid is passed as the channel.
        com.umeng.commonsdk.UMConfigure.init(this, "YOUR_UMENG_APP_KEY", this.getInstance().getTtid(), 1, null);
        CrashHandler.getInstance().init();
        ApiRequestUtils.init(this.getInstance());

        initFresco();

        QupaiHttpFinal.getInstance().initOkHttpFinal();
        initThreadPool();
        boolean isMainProcess = SystemUtils.isMainProcess(this);
        LogUtils.d(TAG, "isMainProcess: " + isMainProcess);
        if (isMainProcess) {
            initRainbowInfrastructure();
            NotificationService.getInstance();
            initServiceProxy();
            initUpdateSdk();
        }
        initLocationClient();
        initWeChatApi();
        initBlockCanary();
        registerNetworkReceiver();
    }

    public boolean isFaceSDKInitSuccess() {
        return faceSdkInitSuccess;
    }

    /**
     * Compares the raw TTID from TtidHelper, not the prefixed ttid field, so a raw 100 matches.
     */
    public boolean isMonkeyEnv() {
        String currentTtid = TtidHelper.getTTID(this);
        return monkeyTtid.equals(currentTtid);
    }

    public boolean isReceiveKickOff() {
        return receiveKickOff;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Taken first, so the final log measures the whole of onCreate.
        beginTime = System.currentTimeMillis();

        if (SystemUtils.isMainProcess(this)) {
            startSafeModeTimer();
        }

        com.alibaba.android.rainbow_infrastructure.RainbowSdk.init(this);
        ChannelConfig.init(this);
        // developMode must be resolved here, before initSecondAliServiceSDK hands it to the SDKs.
        initDevelopMode();

        // Published before initSecondAliServiceSDK and the image cache sizing read it through
        // getInstance.
        instance = this;
        Config.DEBUG = true;

        ttid = "ttid_" + TtidHelper.getTTID(this);
        LogUtils.e(TAG, "ttid: " + ttid);

        Config.isJumptoAppStore = true;
        // ActivityStack receives lifecycle callbacks for every activity created from here on.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        // Flutter pages open only once their container is set up with the app's context.
        AppConfigManager.Config flutterConfig = new AppConfigManager.Config();
        flutterConfig.context = this;
        AppConfigManager.getInstance().init(flutterConfig);

        initSecondAliServiceSDK();
        LogUtils.i(TAG, "app load time " + (System.currentTimeMillis() - beginTime));
    }

    /**
     * Runs the runnable later on the main thread; removeCallbacks cancels it if it has not run
     * yet.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The delay is in milliseconds, on the same main-thread handler.
     */
    public void postDelayed(Runnable runnable, int delay) {
        handler.postDelayed(runnable, delay);
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }


    public void setReceiveKickOff(boolean receiveKickOff) {
        this.receiveKickOff = receiveKickOff;
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * 卡顿监控配置
     */
    private class BlockCanaryConfig extends com.github.moduth.blockcanary.BlockCanaryContext {
        @Override
        public String provideUid() {
            return UserManager.getInstance().getUid();
        }

        @Override
        public String provideNetworkType() {
            return NetworkUtils.getNetworkType(RBApplication.this);
        }

        @Override
        public boolean displayNotification() {
            return false;
        }

        /**
         * A main-thread task running longer than 500 ms is reported as a block.
         */
        @Override
        public int provideBlockThreshold() {
            return 500;
        }

        /**
         * Block logs go to the external-storage log directory when it is mounted, and to internal
         * storage otherwise.
         */
        @Override
        public String providePath() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return FileLogger.getSdcardDir(RBApplication.this);
            }
            return FileLogger.getMemoryDir(RBApplication.this);
        }

        /**
         * Tags reports with the app's versionName, and falls back to the base qualifier if the
         * package lookup throws.
         */
        @Override
        public String provideQualifier() {
            try {
                PackageInfo packageInfo = RBApplication.this.getPackageManager().getPackageInfo(RBApplication.this.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (Exception ex) {

            }

            return super.provideQualifier();
        }

    }

    private boolean faceSdkInitSuccess = false;

    private boolean faceSdkPending = false;
}
