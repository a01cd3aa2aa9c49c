package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The channel's one handler on the main thread.
 */
public class HandlerInstance {

    private static Handler sHandler;

    public static synchronized Handler getInstance() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
