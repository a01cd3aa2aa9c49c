package com.alibaba.android.rainbow_infrastructure.tools;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.rainbow_infrastructure.FileLogger;

/**
 * App-wide log facade: every entry goes to logcat and, once init has run, to the FileLogger file of
 * its type (normal, IM, mtop, WX IM).
 */
public class LogUtils {
    private static volatile boolean sFileReady;

    public static void init(Context context, String secretKey) {
        FileLogger.getInstance().init(context, secretKey);
        sFileReady = true;
    }

    public static void setPassword(String password) {
        FileLogger.getInstance().setPassword(password);
    }

    public static void setUid(String uid) {
        FileLogger.getInstance().setUid(uid == null ? "" : uid);
    }

    private static void log(int level, String tag, String msg, Throwable tr, int type) {
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, String.valueOf(tag), text);
        if (sFileReady) {
            FileLogger.getInstance().record(level, tag, msg, tr, type);
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null, FileLogger.TYPE_NORMAL);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null, FileLogger.TYPE_NORMAL);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null, FileLogger.TYPE_NORMAL);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr, FileLogger.TYPE_NORMAL);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null, FileLogger.TYPE_NORMAL);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr, FileLogger.TYPE_NORMAL);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null, FileLogger.TYPE_NORMAL);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr, FileLogger.TYPE_NORMAL);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void LOG_IM_E(String tag, String msg) {
        log(Log.ERROR, tag, msg, null, FileLogger.TYPE_IM);
    }

    public static void LOG_MTOP_E(String tag, String msg) {
        log(Log.ERROR, tag, msg, null, FileLogger.TYPE_MTOP);
    }

    public static void LOG_WXIM_E(String tag, String msg) {
        log(Log.ERROR, tag, msg, null, FileLogger.TYPE_WXIM);
    }
}
