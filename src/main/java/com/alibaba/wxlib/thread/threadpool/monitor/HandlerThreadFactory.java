package com.alibaba.wxlib.thread.threadpool.monitor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one thread on which the thread pool monitor keeps its books and samples stacks.
 */
public class HandlerThreadFactory {

    private static Handler sTimerHandler;

    public static synchronized Handler getTimerThreadHandler() {
        if (sTimerHandler == null) {
            HandlerThread thread = new HandlerThread("wxsdk-monitor-timer");
            thread.start();
            sTimerHandler = new Handler(thread.getLooper());
        }
        return sTimerHandler;
    }
}
