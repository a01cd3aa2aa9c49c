package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.wxlib.util.IMPrefsTools;

/**
 * What the last successful login leaves for the next automatic login: user id, token (also by
 * user), app key, credential type, account type and app id, kept in their own preferences file.
 */
public class IMAutoLoginInfoStoreUtil {

    public static final int ACCOUNT_TYPE_OPENIM = 0;
    public static final int ACCOUNT_TYPE_TAOBAO = 1;

    private static final String PREFS_NAME = "ywAutoLoginInfo";

    private static SharedPreferences.Editor edit() {
        Context context = IMChannel.getApplication();
        return IMPrefsTools.getPreferences(context, PREFS_NAME).edit();
    }

    public static void setHasLogined() {
        edit().putBoolean("hasLogined", true).apply();
    }

    public static void setLoginUserId(String userId) {
        edit().putString("userId", userId).apply();
    }

    public static void setLoginToken(String token) {
        edit().putString("token", token).apply();
    }

    public static void setLoginToken(String userId, String token) {
        edit().putString("token_" + userId, token).apply();
    }

    public static void setAppkey(String appKey) {
        edit().putString("appKey", appKey).apply();
    }

    public static void setPwdType(int pwdType) {
        edit().putInt("pwdType", pwdType).apply();
    }

    public static void setAccounntType(int accountType) {
        edit().putInt("accountType", accountType).apply();
    }

    public static void setAppId(int appId) {
        edit().putInt("appId", appId).apply();
    }
}
