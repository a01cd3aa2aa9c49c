/*
 * Callbacks reporting a share's start, success, cancellation, or failure with its error.
 */
package com.alibaba.android.luffy.share;

/**
 * 分享结果回调
 */
public interface ShareResultListener {

    void onSuccessShare();

    void onErrorShare(Throwable t);

    void onCancelShare();

    void onStartShare();
}
