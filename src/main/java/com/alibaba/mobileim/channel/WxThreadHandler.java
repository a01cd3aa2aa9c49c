/*
 * Lazily builds one process-wide pair of handlers: mHandler posts to a dedicated HandlerThread,
 * and mUIHandler posts to the main looper. Double-checked locking on the volatile sInstance starts
 * that thread only once, even under concurrent first calls.
 */
package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The channel's handlers: one on its own background thread, one on the main thread.
 */
public class WxThreadHandler {

    private static volatile WxThreadHandler sInstance;

    private final Handler mHandler;
    private final Handler mUIHandler;

    private WxThreadHandler() {
        HandlerThread thread = new HandlerThread("WxThreadHandler");
        // start must come before getLooper, which blocks until the new thread's looper exists.
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public static WxThreadHandler getInstance() {
        if (sInstance == null) {
            synchronized (WxThreadHandler.class) {
                if (sInstance == null) {
                    sInstance = new WxThreadHandler();
                }
            }
        }
        return sInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }
}
