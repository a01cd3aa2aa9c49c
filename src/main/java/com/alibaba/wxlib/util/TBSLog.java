package com.alibaba.wxlib.util;

import android.util.Log;

/**
 * Console log of user-track events, on while {@link #isOpen}.
 */
public class TBSLog {

    public static boolean isOpen = false;

    public static void i(String tag, String msg) {
        if (isOpen) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isOpen) {
            Log.e(tag, msg);
        }
    }
}
