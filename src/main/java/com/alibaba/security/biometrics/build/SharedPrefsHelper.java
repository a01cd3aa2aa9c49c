/*
 * Reads integers from the app's default SharedPreferences under keys rewritten by buildKey.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsHelper {
    public static String KEY_PREFIX = "FaceLivenessSDK";

    public static int getIntPref(Context ctx, String key, int defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getInt(buildKey(key), defaultValue);
    }

    /**
     * Joins the hex of the prefix bytes with the hex of the key bytes; a null key maps to
     * HexUtil.EMPTY, and if encoding throws, the plain prefix plus key is used.
     */
    public static String buildKey(String key) {
        if (key == null) {
            return HexUtil.EMPTY;
        }

        try {
            return HexUtil.toHex(KEY_PREFIX.getBytes()) + HexUtil.toHex(key.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return KEY_PREFIX + key;
    }
}
