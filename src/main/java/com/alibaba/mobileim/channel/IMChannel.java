package com.alibaba.mobileim.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;

/**
 * The IM channel of the process: the application, the app key and app id it serves, and whether
 * debug output is on.
 */
public class IMChannel {

    public static boolean DEBUG = false;

    /** Which app the kit serves: 1 Qianniu, 2 Wangxin, 3 Taobao, others an open app. */
    public static int sAppId;

    private static Application sApplication;
    private static String sAppKey;

    public static void prepare(Application application, String appKey) {
        sApplication = application;
        sAppKey = appKey;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(sActivityTracker);
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static int getAppId() {
        return sAppId;
    }

    private static String sPreActivity;
    private static String sCurActivity;

    /** Notes the activity shown before the current one. */
    private static final Application.ActivityLifecycleCallbacks sActivityTracker = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity activity) {
            String name = activity.getClass().getName();
            if (!name.equals(sCurActivity)) {
                sPreActivity = sCurActivity;
                sCurActivity = name;
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static String getPreActivity() {
        return sPreActivity;
    }

    /** The server environment the kit works in (the push channel's). */
    public static WXType.WXEnvType getEnvType() {
        return TcmsOperWrapper.getInstance().getWxEnvType();
    }

    public static WXType.WXEnvType getDomain(Context context) {
        return getEnvType();
    }

    public static boolean isWxAppId() {
        return sAppId == 2;
    }

    public static boolean isTBAppid() {
        return sAppId == 3;
    }
}
