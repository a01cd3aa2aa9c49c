/*
 * Static helpers that read manifest meta-data, the API level, whether the active network is
 * connected Wi-Fi, and the free bytes under the data directory. They keep no state.
 */
package com.alibaba.wukong.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Android facts the IM SDK reads: manifest meta-data, API level, network type, free space.
 */
public final class AndroidTools {
    /**
     * The private constructor prevents instances, since every member is static.
     */
    private AndroidTools() {
    }

    /**
     * The String value of a manifest meta-data entry under application; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        // A null context or key yields null before the package manager is touched.
        if (context == null || key == null) {
            return null;
        }
        try {
            // Without the GET_META_DATA flag, the returned metaData bundle would not be filled in.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // String.valueOf turns non-string entries into text. For example, an integer meta-data
            // value of 5 comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own name is not found, the method answers null, the same as for an
            // absent key.
            return null;
        }
    }

    public static boolean isCompatibleApiLevel(int level) {
        // For example, a level of 21 gives true on a device at API level 23 and false on one at
        // level 19.
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isNetworkWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Three conditions must all hold: an active network exists, it is connected, and its type
        // is Wi-Fi. A connecting Wi-Fi or a mobile connection gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static long getAvailableInternalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free bytes are the available blocks multiplied by the block size, computed in long
        // arithmetic. For example, 1000 blocks of 4096 bytes give 4096000. The Long variants of
        // these calls need API level 18.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
