package com.alibaba.mobileim;

import android.app.Application;
import android.content.res.Resources;

import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.standin.OpenIMServerStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** The id of the kind of app the kit runs in (see IMChannel). */
    public static int getAppId() {
        return IMChannel.getAppId();
    }

    private static final Set<String> sLoginAccounts = new HashSet<String>();

    /** Notes an account (long id) that has logged in in this process. */
    public static synchronized void addLoginAccount(String longUserId) {
        sLoginAccounts.add(longUserId);
    }

    /** The kits of the accounts of this process. */
    public static Map<String, YWIMKit> getMultiAccountIMKitMap() {
        return sKits;
    }

    /** The long ids of the accounts that have logged in in this process. */
    public static synchronized List<String> getLoginAccountList() {
        return new ArrayList<String>(sLoginAccounts);
    }
}
