package com.alibaba.mobileim;

import android.app.Application;
import android.content.res.Resources;

import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.standin.OpenIMServerStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the IM kit: init once with the application and app key, then one kit per account
 * (user id and app key).
 */
public class YWAPI {

    private static boolean sInited;
    private static boolean sEnableAutoLogin = true;
    private static YWSDKGlobalConfig sGlobalConfig;
    private static final Map<String, YWIMKit> sKits = new HashMap<String, YWIMKit>();

    public static synchronized void init(Application application, String appKey) {
        YWChannel.prepare(application, appKey);
        sInited = true;
    }

    public static boolean isSDKInited() {
        return sInited;
    }

    /** Whether a kit logs its account in again by itself when made; set before init. */
    public static void setEnableAutoLogin2(boolean enable) {
        sEnableAutoLogin = enable;
    }

    public static boolean isEnableAutoLogin() {
        return sEnableAutoLogin;
    }

    public static String getAppKey() {
        return YWChannel.getAppKey();
    }

    public static Resources getResources() {
        return YWChannel.getResources();
    }

    public static YWIMKit getIMKitInstance(String userId) {
        return getIMKitInstance(userId, getAppKey());
    }

    /** The kit of the account, made on first use. */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = appKey + userId;
        YWIMKit kit = sKits.get(key);
        if (kit == null) {
            kit = new YWIMKit(createIMCore(userId, appKey));
            sKits.put(key, kit);
        }
        return kit;
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new OpenIMServerStandIn.Core(userId, appKey);
    }

    public static synchronized YWSDKGlobalConfig getYWSDKGlobalConfig() {
        if (sGlobalConfig == null) {
            sGlobalConfig = new YWSDKGlobalConfig(null);
        }
        return sGlobalConfig;
    }
}
