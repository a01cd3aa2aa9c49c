package com.alibaba.mobileim.channel;

import android.app.Application;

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

    /** Whether the kit serves the Wangxin app (app id 2). */
    public static boolean isWxAppId() {
        return sAppId == 2;
    }
}
