/*
 * Keeps the IM kit's process-wide state in static fields. setApplication stores the application
 * and sets the debug switch from its debuggable flag, and most helpers then read sApp, so it must
 * run before them. Other helpers answer the current process name, foreground and screen state,
 * network type and manifest meta-data, and keep a per-day start counter in shared preferences.
 */
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import java.util.List;

/**
 * Process-wide state of the IM kit: the application, the app id, debug switch and helpers
 * about the process, the network and the screen.
 */
public class SysUtil {

    private static final String TAG = "SysUtil";

    public static Application sApp;

    public static int sAPPID;

    /** Bit 0: the push channel (tcms) runs in this app. */
    public static int sInetMode;

    public static String sSignature;

    public static boolean sEnableLogToFile;

    private static boolean sDebug;

    private static int sShareChannelDomain;

    private static boolean sShouldKeepForeground = true;

    /**
     * Stays -1 until setDataNetworkTypeOfTcp stores a type; getDataNetworkType answers it for
     * channel 2.
     */
    private static int sDataNetworkTypeOfTcp = -1;

    public static void setApplication(Context context) {
        if (context == null) {
            return;
        }
        sApp = (Application) context.getApplicationContext();
        // A later setDebug call overrides this value; calling setApplication again resets it to
        // the flag.
        sDebug = (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Application getApplication() {
        return sApp;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(int debug) {
        sDebug = debug != 0;
    }

    /** Folder of the kit's log files, ending with a separator. */
    public static String getLogPath() {
        // Needs setApplication first; the path sits in the app's private files folder.
        return sApp.getFilesDir().getAbsolutePath() + "/wxlib_log/";
    }

    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // When the running-process list is unavailable or lacks this pid, falls back to the
        // process name the manifest declares for the application.
        return context.getApplicationInfo().processName;
    }

    public static boolean isMainProcess() {
        // False before setApplication; otherwise the main process is the one named exactly as the
        // package.
        return sApp != null && sApp.getPackageName().equals(getCurProcessName(sApp));
    }

    public static boolean isTCMSServiceProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.endsWith(":TcmsService");
    }

    public static void checkIsMainThread() {
        // Enforced only while debug is on; callers on other threads pass silently otherwise.
        if (isDebug() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(sApp);
    }

    public static void setDataNetworkTypeOfTcp(int type) {
        sDataNetworkTypeOfTcp = type;
    }

    /**
     * The network type: channel 2 is the tcp channel's last known type, others the active
     * network's type (-1 when there is none).
     */
    public static int getDataNetworkType(int channel) {
        // Channel 2 never queries the system; it answers only what was last stored.
        if (channel == 2) {
            return sDataNetworkTypeOfTcp;
        }
        ConnectivityManager cm = (ConnectivityManager) sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static int getShareChannelDomain() {
        return sShareChannelDomain;
    }

    public static void setShareChannelDomain(int domain) {
        sShareChannelDomain = domain;
    }

    public static void setShouldKeepForeground(boolean keep) {
        sShouldKeepForeground = keep;
    }

    public static boolean isForeground() {
        ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == Process.myPid()) {
                    // Only IMPORTANCE_FOREGROUND counts; a visible but not foreground process, or
                    // one missing from the list, answers false.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) sApp.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static Intent getLauncherIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launch activity for the package, a bare MAIN intent aimed at the package is
        // returned instead, so the result is never null.
        return intent != null ? intent : new Intent(Intent.ACTION_MAIN).setPackage(packageName);
    }

    public static String readMetaDataFromApplication(String key) {
        try {
            ApplicationInfo info = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // Any meta-data type is turned to text, so an integer value 5 answers "5"; a
                // missing key or package answers null.
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "readMetaDataFromApplication", e);
        }
        return null;
    }

    public static void startServiceSafely(Intent intent) {
        try {
            // Any Throwable is logged and swallowed, so callers get no signal that the service did
            // not start.
            sApp.startService(intent);
        } catch (Throwable e) {
            Log.w(TAG, "startServiceSafely", e);
        }
    }

    private static SharedPreferences tiredPrefs() {
        return sApp.getSharedPreferences("wx_tired", Context.MODE_PRIVATE);
    }

    /**
     * Counts one more start of {@code name} this day; the name is tired when it has started more
     * than {@code limit} times this day.
     */
    public static boolean isTired(String name, int limit) {
        SharedPreferences sp = tiredPrefs();
        // Counts whole days since the epoch in UTC, so the count resets at UTC midnight rather
        // than local midnight.
        long day = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
        // A stored day other than today restarts the count at zero before this start is added.
        int count = sp.getLong(name + "_day", -1) == day ? sp.getInt(name + "_count", 0) : 0;
        count++;
        sp.edit().putLong(name + "_day", day).putInt(name + "_count", count).apply();
        // Every call counts, tired or not: with limit 3 the first three calls in a day answer
        // false and the fourth answers true.
        return count > limit;
    }

    public static void notTired(String name) {
        // Removing both keys makes the next isTired call count from one again.
        tiredPrefs().edit().remove(name + "_day").remove(name + "_count").apply();
    }

    /** The number in hex ("0x..."), for logs. */
    public static String long2HexCatchException(long value) {
        try {
            // Negative values show as two's complement, so -1 gives "0xffffffffffffffff".
            return "0x" + Long.toHexString(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
