// Stand-in for the Aliyun recorder SDK's native trim transcoder (NativeTranscode2): its native
// library and encoder are not here, so start fails (-1) and the callback is never called.
package com.duanqu.transcode;

public class NativeTranscode2 {
    /** Answered by start: there is no encoder here. */
    public static final int ERROR_NO_ENCODER = -1;

    public interface TranscodeCallback {
        void onProgress(int progress);

        void onError(int error);

        void onExit();
    }

    public void setExtraParam(String key, int value) {
    }

    public void init(NativeTranscode2InitStruct settings) {
    }

    public int start() {
        return ERROR_NO_ENCODER;
    }

    public void dispose() {
    }
}
