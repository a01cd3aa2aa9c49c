// Stand-in for the Aliyun recorder SDK's native audio transcoder (NativeTranscode): its native
// library and encoder are not here, so start fails (-1) and the callback is never called.
package com.duanqu.transcode;

public class NativeTranscode {
    /** Answered by start: there is no encoder here. */
    public static final int ERROR_NO_ENCODER = -1;

    public interface TranscodeCallback {
        void onProgress(int progress);

        void onError(int error);

        void onPartComplete(int part);

        void onExit(long duration);

        void onRender();
    }

    public NativeTranscode(int type) {
    }

    public void setExtraParam(String key, int value) {
    }

    public void setElementParam(String path, long startUs, long endUs, long offset, int a, int b, int c, int d, int e) {
    }

    public void init(int a, int b, int c, int d, String outputPath, String cachePath, long e) {
    }

    public void setCallback(TranscodeCallback callback) {
    }

    public int start() {
        return ERROR_NO_ENCODER;
    }

    public void release() {
    }

    public void dispose() {
    }
}
