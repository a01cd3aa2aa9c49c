// Stand-in for the Aliyun recorder SDK's native preview renderer (NativePreview): its native
// library and GL renderer are not here, so no preview handle is ever made; every call answers
// the SDK's "no live handle" code (-600006) or does nothing.
package com.qu.preview;

import android.graphics.Bitmap;

public final class NativePreview {
    /** Answered by every call: there is no live renderer handle. */
    public static final int ERROR_NO_HANDLE = -600006;

    public interface OnMvPlayStarted {
        void onMvPlayStarted();
    }

    private NativePreview() {}

    public static int addGifView(long handle, int id, String path, float x, float y, float width, float height,
                                 float rotation, boolean repeat, long startTime) {
        return ERROR_NO_HANDLE;
    }

    public static int addImgView(long handle, int id, String path, float x, float y, float width, float height,
                                 float rotation) {
        return ERROR_NO_HANDLE;
    }

    public static int addImgViewWithBm(long handle, int id, Bitmap bitmap, float x, float y, float width, float height,
                                       float rotation) {
        return ERROR_NO_HANDLE;
    }

    public static void deleteView(long handle, int id) {
    }

    public static void toggleBeauty(long handle, int level) {
    }

    public static void setFace(long handle, int width, float[] points) {
    }

    public static int switchEff(long handle, String effectPath) {
        return ERROR_NO_HANDLE;
    }

    public static int switchAnimEff(long handle, String effectPath, int specialFilter) {
        return ERROR_NO_HANDLE;
    }

    public static void setMVCallback(long handle, OnMvPlayStarted callback) {
    }

    public static int switchMV(long handle, String effectPath, boolean repeat) {
        return ERROR_NO_HANDLE;
    }

    public static int pauseMV(long handle) {
        return ERROR_NO_HANDLE;
    }

    public static int resumeMV(long handle) {
        return ERROR_NO_HANDLE;
    }

    public static int restartMV(long handle) {
        return ERROR_NO_HANDLE;
    }

    public static void setViewFlip(long handle, int viewId) {
    }

    public static void setViewPosition(long handle, int viewId, float x, float y) {
    }

    public static void setViewRotation(long handle, int viewId, float rotation) {
    }

    public static void setViewSize(long handle, int viewId, float width, float height) {
    }
}
