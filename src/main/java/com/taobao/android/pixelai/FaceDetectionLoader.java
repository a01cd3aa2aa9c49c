/*
 * Declares no native methods and only loads the shared native library, so touching the class
 * triggers loading and records the outcome in loaded and loadError.
 */
package com.taobao.android.pixelai;

import android.util.Log;

public class FaceDetectionLoader
{

    public static final String TAG = "FaceDetectionImp";
    public static boolean loaded;
    public static Throwable loadError;

    static {
        try {
            System.loadLibrary("pixelai_android");
            loaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "Load pixel_android library error ", e);
            loadError = e;
            loaded = false;
        }
    }
}
