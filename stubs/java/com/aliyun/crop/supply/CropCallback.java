// Stand-in for the Aliyun crop SDK's CropCallback.
package com.aliyun.crop.supply;

public interface CropCallback {
    void onProgress(int percent);

    void onError(int errorCode);

    void onComplete(long duration);

    void onCancelComplete();
}
