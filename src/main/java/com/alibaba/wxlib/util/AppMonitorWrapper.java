/*
 * Each monitoring call turns its module, point and values into a single debug line in WxLog. The
 * variants with a network-status suffix append the current network availability to the point name
 * before logging.
 */
package com.alibaba.wxlib.util;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Monitoring points of the IM kit (alarms and counters). No monitoring service is bound in this
 * app, so the points go to the kit's log.
 */
public class AppMonitorWrapper {

    private static final String TAG = "AppMonitorWrapper";

    private static boolean sNoStats;

    public static void enableNoStatsAppMonitor() {
        sNoStats = true;
    }

    public static void alarmCommitSuccess(String module, String point) {
        WxLog.d(TAG, "alarm success " + module + "." + point);
    }

    public static void alarmCommitFail(String module, String point, String errorCode, String errorMsg) {
        WxLog.d(TAG, "alarm fail " + module + "." + point + " code=" + errorCode + " msg=" + errorMsg);
    }

    /**
     * The double is concatenated as written. For example, counterCommit("M", "P", 1) logs "counter
     * M.P +1.0".
     */
    public static void counterCommit(String module, String point, double value) {
        WxLog.d(TAG, "counter " + module + "." + point + " +" + value);
    }

    /**
     * The extra argument appears in parentheses after the point, for example "M.P(arg) +1.0".
     */
    public static void counterCommit(String module, String point, String arg, double value) {
        WxLog.d(TAG, "counter " + module + "." + point + "(" + arg + ") +" + value);
    }

    public static void statCommit(String module, String point, String[] dimensionNames, String[] dimensionValues,
                                  String[] measureNames, String[] measureValues) {
        // Arrays.toString prints a null array as "null". The name and value arrays are logged side
        // by side, and nothing checks that their lengths match.
        WxLog.d(TAG, "stat " + module + "." + point + " " + java.util.Arrays.toString(dimensionNames) + "="
                + java.util.Arrays.toString(dimensionValues) + " " + java.util.Arrays.toString(measureNames) + "="
                + java.util.Arrays.toString(measureValues));
    }

    /** An alarm point with the device's network state noted beside it. */
    public static void alarmCommitSuccessWithNetStatus(String module, String point) {
        // The status becomes part of the point name. For example, point "login" with an available
        // network logs as "login[net=true]".
        alarmCommitSuccess(module, point + "[net=" + NetworkUtil.isNetworkAvailable(SysUtil.sApp) + "]");
    }

    public static void alarmCommitFailWithNetStatus(String module, String point, String errorCode, String errorMsg) {
        // This builds the same suffixed point as the success variant, then passes the error code
        // and message through unchanged.
        alarmCommitFail(module, point + "[net=" + NetworkUtil.isNetworkAvailable(SysUtil.sApp) + "]", errorCode, errorMsg);
    }
}
