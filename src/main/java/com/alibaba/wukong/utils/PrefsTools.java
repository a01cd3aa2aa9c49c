/*
 * A process-wide singleton that reads and writes booleans, ints, longs and strings in one private
 * SharedPreferences file named by WK_SP_NAME. init must be called with a Context before any getter
 * or setter. Until then, each accessor finds no preferences: getters return a fixed fallback
 * (false, 0 or an empty string) and setters return false. Writes go through an Editor and apply(),
 * so they return before the data reaches disk. The map overloads batch all their entries into a
 * single apply().
 */
package com.alibaba.wukong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class PrefsTools {

    private static final String WK_SP_NAME = "default_wk_sp";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PrefsTools sInstance;

    /**
     * Cache filled by init; read back by getPreferences.
     */
    private SharedPreferences mSharedPrefs = null;

    private Context mContext;

    /**
     * Synchronized so that two threads making the first call concurrently still share one
     * instance.
     */
    public synchronized static PrefsTools getInstance() {
        if (sInstance == null) {
            sInstance = new PrefsTools();
        }
        return sInstance;
    }

    /**
     * Returns the cached preferences when present. With nothing cached and no Context it returns
     * null, which every caller treats as storage being unavailable.
     */
    private SharedPreferences getPreferences() {
        if (mSharedPrefs != null) {
            return mSharedPrefs;
        } else if (mContext != null) {
            mSharedPrefs = mContext.getSharedPreferences(WK_SP_NAME, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * When storage is unavailable this returns false whatever defValue is; otherwise a missing key
     * yields defValue.
     */
    public boolean getBoolean(final String key, final boolean defValue) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;

        return sp.getBoolean(key, defValue);
    }

    /**
     * Falls back to 0, not defValue, when storage is unavailable.
     */
    public int getInt(final String key, final int defValue) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return 0;

        return sp.getInt(key, defValue);
    }

    public long getLong(final String key, final long defValue) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return 0;

        return sp.getLong(key, defValue);
    }

    /**
     * Falls back to an empty string, not defValue, when storage is unavailable; a missing key
     * yields defValue, which may be null.
     */
    public String getString(final String key, final String defValue) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return "";

        return sp.getString(key, defValue);
    }

    /**
     * Stores the Context and opens the file eagerly, so later calls hit the cache. A null context
     * throws NullPointerException here.
     */
    public void init(Context context) {
        mContext = context;
        mSharedPrefs = context.getSharedPreferences(WK_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * true means the change was queued through apply(), not that it was persisted.
     */
    public boolean putBoolean(final String key, final boolean value) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;

        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return true;
    }

    public boolean putInt(final String key, final int value) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;

        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
        return true;
    }

    public boolean putLong(final String key, final long value) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;

        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
        return true;
    }

    public boolean putString(final String key, final String value) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;
        // A null or empty key is silently skipped but still reported as success.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    /**
     * Writes all entries through one Editor and one apply(). A null or empty map writes nothing
     * and returns true. A null Long is stored as 0 by Utils.longValue, so {"a": null} stores a =
     * 0.
     */
    public boolean putLong(Map<String, Long> map) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;

        if (map == null || map.isEmpty()) {
            return true;
        }

        final SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (entry == null) continue;

            String strKey = entry.getKey();
            long longValue = Utils.longValue(entry.getValue());
            editor.putLong(strKey, longValue);
        }
        editor.apply();
        return true;
    }

    public boolean putString(Map<String, String> map) {
        final SharedPreferences sp = getPreferences();
        if (sp == null)
            return false;

        if (map == null || map.isEmpty()) {
            return true;
        }

        final SharedPreferences.Editor editor = sp.edit();
        // Unlike putLong(Map), entries with a null or empty key are dropped here.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry == null
                    || TextUtils.isEmpty(entry.getKey())) continue;

            String strKey = entry.getKey();
            String strValue = entry.getValue();
            editor.putString(strKey, strValue);
        }
        editor.apply();
        return true;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private PrefsTools() {
    }
}
