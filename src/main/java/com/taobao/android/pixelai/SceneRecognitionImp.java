/*
 * Wraps a native scene recognizer behind a long handle created from a model path. Unlike the other
 * wrappers, RunDetection returns the native float[] directly instead of a handle.
 * DeleteSceneRecognition releases the handle, and the static block loads the shared native
 * library.
 */
package com.taobao.android.pixelai;

import android.util.Log;

public class SceneRecognitionImp
{
    /**
     * Public and not final, so any code can change this value at runtime.
     */
    public static int DEFAULT_SIZE = 14;

    public native long nPixelaiDlSceneCreate(String modelPath);
    public native long nPixelaiDlSceneDestroy(long scene);
    public native float[] nPixelaiDlSceneDetect(long scene, byte[] data, int width, int height, int stride, int format, int gpuSize);

    public long InitSceneRecognition(String modelPath) {
        return nPixelaiDlSceneCreate(modelPath);
    }

    public long DeleteSceneRecognition(long scene) {
        return nPixelaiDlSceneDestroy(scene);
    }

    /**
     * The gpuSize argument passes through unchanged; the array length is whatever the native call
     * returns.
     */
    public float[] RunDetection(long scene, byte[] data, int width, int height, int stride, int format, int gpuSize) {
        return nPixelaiDlSceneDetect(scene, data, width, height, stride, format, gpuSize);
    }


    public static final String TAG = "SceneRecognitionImp";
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
