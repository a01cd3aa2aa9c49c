/*
 * Exposes a native body detector through an opaque long handle. InitBodyDetect creates it,
 * RunBodyDetect passes one frame with its size, stride, format and orientation, and
 * DeleteBodyDetect releases it. Each public method only forwards to its native counterpart. The
 * static block loads the native library on first use of the class.
 */
package com.taobao.android.pixelai;

import android.util.Log;

public class BodyDetectImp
{

    public static final String TAG = "BodyDetectImp";

    public native long nPixelaiDlBodyCreate(String moduleDir, int maxThreadNum);
    public native long nPixelaiDlBodyDestroy(long body);
    public native long nPixelaiDlBodyDetect(long body, byte[] data, int width, int height, int stride, int format, int orientation);

    public long InitBodyDetect(String moduleDir, int maxThreadNum) {
        return nPixelaiDlBodyCreate(moduleDir, maxThreadNum);
    }

    public long DeleteBodyDetect(long body) {
        return nPixelaiDlBodyDestroy(body);
    }

    public long RunBodyDetect(long body, byte[] data, int width, int height, int stride, int format, int orientation) {

        return nPixelaiDlBodyDetect(body, data, width, height, stride, format, orientation);
    }


    public static boolean loaded;
    public static Throwable loadError;

    static {
        // A load failure is caught rather than rethrown so callers can test loaded and read
        // loadError; the native methods then throw UnsatisfiedLinkError if called.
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
