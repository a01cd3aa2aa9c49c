// Stand-in for the LWP Android library's upload log: writes to android.util.Log.
package com.selrovel.protocol.android;

import android.util.Log;

public final class UploadLog {
    private static final String TAG = "LWP-upload";

    private UploadLog() {
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
