package com.alibaba.android.luffy.biz.effectcamera.listener;

/**
 * Result of rendering a picture with the current effects: the output texture, or a failure code.
 */
public interface PictureCallback {
    void onNext(int textureId, int width, int height);

    void onFailed(int code);
}
