package com.alibaba.wxlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, for posting UI work from other threads.
 */
public class UIHandler {

    public static final Handler handler = new Handler(Looper.getMainLooper());
}
