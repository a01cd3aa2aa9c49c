// Stand-in for the Aliyun recorder SDK's RecordCallback.
package com.aliyun.recorder.supply;

import android.graphics.Bitmap;

public interface RecordCallback {
    void onComplete(boolean validClip, long clipDuration);

    void onFinish(String outputPath);

    void onError(int errorCode);

    void onMaxDuration();

    void onProgress(long duration);

    void onInitReady();

    /** Not every SDK version has this call: callers that leave it out get no notice. */
    default void onDrawReady() {
    }

    void onPictureBack(Bitmap bitmap);

    void onPictureDataBack(byte[] data);
}
