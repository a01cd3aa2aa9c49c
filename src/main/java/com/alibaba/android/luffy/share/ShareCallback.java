/*
 * Callback for the start, success, error and cancel stages of a share.
 */
package com.alibaba.android.luffy.share;

/**
 * 分享过程的回调
 */
public interface ShareCallback {
    void onStartShare();
    void onSuccessShare();
    void onErrorShare(Throwable error);
    void onCancelShare();
}
