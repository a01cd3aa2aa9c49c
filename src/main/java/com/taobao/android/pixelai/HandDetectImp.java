/*
 * Wraps a native hand detector behind a long handle: InitHandDetect creates it, RunHandDetect
 * passes one frame with size, stride, format and orientation, and DeleteHandDetect releases it.
 * The wrappers only forward their arguments. The static block loads the shared native library and
 * records the result in loaded and loadError.
 */
package com.taobao.android.pixelai;

import android.util.Log;

public class HandDetectImp
{
    public native long nPixelaiDlHandCreate(String moduleDir, String modelName, int format);
    public native long nPixelaiDlHandDestroy(long face);
    public native long nPixelaiDlHandDetect(long face, byte[] data, int width, int height, int stride, int format, int orientation);

    public long InitHandDetect(String moduleDir, String modelName, int threadsNum) {
        return nPixelaiDlHandCreate(moduleDir, modelName, threadsNum);
    }

    public long DeleteHandDetect(long face) {
        return nPixelaiDlHandDestroy(face);
    }

    public long RunHandDetect(long face, byte[] data, int width, int height, int stride, int format, int orientation) {

        return nPixelaiDlHandDetect(face, data, width, height, stride, format, orientation);
    }

    public static final String TAG = "HandDetectImp";
    public static boolean loaded;
    public static Throwable loadError;

    static {
        // If the library failed to load, later calls to the native methods throw
        // UnsatisfiedLinkError.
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
