package com.alibaba.android.luffy.tools;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import mtopsdk.mtop.intf.Mtop;

/**
 * Starts the services of the platform SDKs: the mtop gateway client, the remote config and the
 * analytics and performance points, and binds the signed-in user to them.
 */
public class AliServiceAccess {
    private static final String TAG = "AliServiceAccess";
    private static final String APP_KEY = "YOUR_APP_KEY";

    private static String sAppKey;

    public static void initAppKey(Context context) {
        sAppKey = APP_KEY;
    }

    /**
     * envMode is the app's develop mode: 0 release, 1 prepare, 2 test (also the remote config's
     * env numbers).
     */
    public static void init(Application application, int envMode) {
        LogUtils.i(TAG, "init env " + envMode);
        Mtop.instance(application);
        OrangeConfig.initOrange(application, sAppKey, envMode);
        AnalyticsTracker.initAppMonitor(application);
        AnalyticsTracker.initUTAnalytics();
    }

    /**
     * The password of zipped log uploads. No security store ships with the app, so there is none
     * and logs are zipped without one.
     */
    public static String getZipPassword() {
        return null;
    }

    public static void setUserID(Context context, String uid) {
        OrangeConfig.setUserID(uid);
    }

    public static void removeUserId(Context context) {
        OrangeConfig.setUserID("");
    }

    /**
     * Push is delivered through the in-process push stand-in, which keeps no binding to undo.
     */
    public static void unbindAgoo() {
        LogUtils.i(TAG, "unbindAgoo");
    }
}
