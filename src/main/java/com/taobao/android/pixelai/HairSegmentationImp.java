/*
 * Wraps a native hair segmenter behind a long handle. InitHairSegmentation takes model location,
 * name, level and device strings; RunHairSegmentation passes one frame with size, stride and
 * format but no orientation; DeleteHairSegmentation releases the handle. Each wrapper forwards its
 * arguments unchanged, and the static block loads the shared native library.
 */
package com.taobao.android.pixelai;

import android.util.Log;

public class HairSegmentationImp
{
    public native long nPixelaiDlSegmentCreate(String moduleDir, String modelName, String level, String device);
    public native long nPixelaiDlSegmentDetect(long segment, byte[] data, int width, int height, int stride, int format);

    public native long nPixelaiDlSegmentDestroy(long segment);

    public long InitHairSegmentation(String moduleDir, String modelName, String level, String device) {
        return nPixelaiDlSegmentCreate(moduleDir, modelName, level,device);
    }

    public long DeleteHairSegmentation(long segment) {
        return nPixelaiDlSegmentDestroy(segment);
    }

    public long RunHairSegmentation(long segment, byte[] data, int width, int height, int stride, int format) {

        return nPixelaiDlSegmentDetect(segment, data, width, height, stride, format);
    }

    public static final String TAG = "HairSegmentationImp";
    public static boolean loaded;
    public static Throwable loadError;

    static {
        // A failed load is kept in loadError instead of being thrown, so the class stays usable
        // for checking loaded.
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
