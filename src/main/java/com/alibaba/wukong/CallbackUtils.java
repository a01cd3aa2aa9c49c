/*
 * Delivers Callback results and errors on the main thread: inline when the caller is already
 * there, posted otherwise. A null callback is skipped before anything is posted.
 */
package com.alibaba.wukong;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers callback results on the main thread; a null callback is skipped.
 */
public final class CallbackUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CallbackUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        // Running inline on the main thread keeps the call in order with the caller's own code; a
        // posted runnable would run only after the current message finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static <T> void onSuccess(final Callback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public static void onException(final Callback<?> callback, final String code, final String reason) {
        if (callback == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onException(code, reason);
            }
        });
    }
}
