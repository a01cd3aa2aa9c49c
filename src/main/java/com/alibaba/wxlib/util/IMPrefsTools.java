/*
 * Helpers over SharedPreferences. The typed getters and setters use the app's default preferences
 * file, while getPreferences opens a named private file. The getters without a default fall back
 * to false, 0, 0L or "".
 */
package com.alibaba.wxlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences helpers of the IM kit: values live in the default preferences unless a file
 * name is given.
 */
public class IMPrefsTools {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE limits the named file to the calling app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPrefs(Context context, String key) {
        // With no default given, an absent key reads as false.
        return getBooleanPrefs(context, key, false);
    }

    public static boolean getBooleanPrefs(Context context, String key, boolean def) {
        return getDefaultPreferences(context).getBoolean(key, def);
    }

    public static void setBooleanPrefs(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after the call sees the new value. The same holds for each setter and for
        // removePrefs.
        getDefaultPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPrefs(Context context, String key) {
        return getIntPrefs(context, key, 0);
    }

    public static int getIntPrefs(Context context, String key, int def) {
        // Reading a key that was stored under a different type throws ClassCastException instead
        // of returning the default.
        return getDefaultPreferences(context).getInt(key, def);
    }

    public static void setIntPrefs(Context context, String key, int value) {
        getDefaultPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLongPrefs(Context context, String key) {
        return getLongPrefs(context, key, 0L);
    }

    public static long getLongPrefs(Context context, String key, long def) {
        return getDefaultPreferences(context).getLong(key, def);
    }

    public static void setLongPrefs(Context context, String key, long value) {
        getDefaultPreferences(context).edit().putLong(key, value).apply();
    }

    public static String getStringPrefs(Context context, String key) {
        // An absent key reads as an empty string, not null. Pass null as the default to tell an
        // absent value from an empty one.
        return getStringPrefs(context, key, "");
    }

    public static String getStringPrefs(Context context, String key, String def) {
        return getDefaultPreferences(context).getString(key, def);
    }

    public static void setStringPrefs(Context context, String key, String value) {
        getDefaultPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is absent changes nothing. Later reads of a removed key return the
     * caller's default.
     */
    public static void removePrefs(Context context, String key) {
        getDefaultPreferences(context).edit().remove(key).apply();
    }
}
