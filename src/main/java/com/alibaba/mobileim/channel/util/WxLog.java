/*
 * Every public logging method here funnels into the private log method, which compares the
 * priority with one static threshold shared by the whole process. The overloads that take a key
 * put the key and a space in front of the message. Those that take a Throwable add a newline and
 * the text from Log.getStackTraceString. json logs at debug level and passes the text through
 * unchanged. The two upload methods skip the level filter and hand straight off to LogUpload.
 */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.util.IWxCallback;

/**
 * Log of the IM kit: messages at or above the level set by {@link #initLogLevel(int)} (an
 * android.util.Log priority) go to {@link LogHelper}.
 */
public class WxLog {

    /**
     * Starts at DEBUG, so v() lines are dropped until initLogLevel lowers the threshold to
     * VERBOSE.
     */
    private static int sLogLevel = Log.DEBUG;

    public static void initLogLevel(int level) {
        sLogLevel = level;
    }

    private static void log(int priority, String tag, String msg) {
        // A message passes when its priority is at or above the threshold: with the level set to
        // Log.WARN, d() is dropped and e() is passed on.
        if (priority >= sLogLevel) {
            LogHelper.log(priority, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    /** A line under tag with a marker key (e.g. "@MESSAGE@SEND") in front of the message. */
    public static void d(String tag, String key, String msg) {
        log(Log.DEBUG, tag, key + " " + msg);
    }

    /**
     * The message and stack trace are joined into one string before log filters by level, so the
     * trace text is built even when the line is dropped.
     */
    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void i(String tag, String key, String msg) {
        log(Log.INFO, tag, key + " " + msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void w(String tag, Throwable t) {
        log(Log.WARN, tag, Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void json(String tag, String json) {
        d(tag, json);
    }

    public static void uploadIMLog(String userId, String prefix, IWxCallback callback) {
        // Differs from forceUploadIMLog only in the boolean passed to LogUpload, false here and
        // true there.
        LogUpload.wxLogUploadIMLog(userId, prefix, false, callback, 0);
    }

    public static void forceUploadIMLog(String userId, String prefix, IWxCallback callback) {
        LogUpload.wxLogUploadIMLog(userId, prefix, true, callback, 0);
    }

    public static void w(String tag, String key, String msg) {
        log(Log.WARN, tag, key + " " + msg);
    }

    public static void e(String tag, String key, String msg) {
        log(Log.ERROR, tag, key + " " + msg);
    }
}
