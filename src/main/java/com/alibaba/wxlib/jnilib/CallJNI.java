package com.alibaba.wxlib.jnilib;

import android.util.Log;

/**
 * Loads the native push client library once. Where it is missing the native calls of TCMPush
 * fail and its wrappers answer their default values.
 */
public class CallJNI {

    private static boolean sInited;

    public static synchronized void init() {
        if (sInited) {
            return;
        }
        sInited = true;
        try {
            System.loadLibrary("tcms");
        } catch (Throwable e) {
            Log.w("CallJNI", "native push client not loaded: " + e);
        }
    }
}
