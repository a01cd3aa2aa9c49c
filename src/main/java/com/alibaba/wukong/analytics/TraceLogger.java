package com.alibaba.wukong.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The IM core's trace log, written to the Android log under the tag "DDIM". A message with
 * arguments is a String.format pattern.
 */
public final class TraceLogger {
    private static final String TAG = "DDIM";

    private TraceLogger() {
    }

    public static void init(Context context, Executor executor) {
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * A server request to upload the trace log of a time range; the log stays in the Android log,
     * so the request is only recorded there.
     */
    public static void upload(long startTime, long endTime, int userTriggered, String url, Map<String, String> extras) {
        i("[Trace] upload requested %d-%d user=%d url=%s", startTime, endTime, userTriggered, url);
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
