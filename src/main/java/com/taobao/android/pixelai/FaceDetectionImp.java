/*
 * Wraps a native face detector behind a long handle: create it with InitFaceDetection, pass frames
 * to RunDetection with a flag and threshold, and release it with DeleteFaceDetection. The wrappers
 * only forward to their native methods. The static block loads the shared native library and
 * records success in loaded and loadError.
 */
package com.taobao.android.pixelai;

import android.util.Log;

public class FaceDetectionImp
{
    public native long nPixelaiDlFaceCreate(String moduleDir, String modelName, int format);
    public native long nPixelaiDlFaceDestroy(long face);
    public native long nPixelaiDlFaceDetect(long face, byte[] data, int width, int height, int stride, int format, int orientation, long result, int flag, int threshold);

    public long InitFaceDetection(String moduleDir, String modelName, int threadsNum) {
        return nPixelaiDlFaceCreate(moduleDir, modelName, threadsNum);
    }

    public long DeleteFaceDetection(long face) {
        return nPixelaiDlFaceDestroy(face);
    }

    public long RunDetection(long face, byte[] data, int width, int height, int stride, int format, int orientation, int flag, int threshold) {

        // Zero is always passed for the native result argument, so callers cannot supply one.
        return nPixelaiDlFaceDetect(face, data, width, height, stride, format, orientation, 0L, flag, threshold);
    }


    public static final String TAG = "FaceDetectionImp";
    public static boolean loaded;
    public static Throwable loadError;

    static {
        // Loading a library name already loaded by this class loader is ignored, so several
        // classes can run this block without harm.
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
