/*
 * One shared instance writes through android.util.Log. Lines from d and i appear only while
 * ANConstants.DEBUG is true, while lines from w and e are always written.
 */
package com.alibaba.anynetwork.log;

import android.util.Log;

import com.alibaba.anynetwork.common.ANConstants;

/**
 * Log of AnyNetwork and its services: info and debug lines only in debug mode.
 */
public class LogProxy {

    private static final LogProxy INSTANCE = new LogProxy();

    public static LogProxy getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        // DEBUG is read on every call, so changing it at runtime takes effect for the next line.
        if (ANConstants.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public void i(String tag, String msg) {
        if (ANConstants.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
