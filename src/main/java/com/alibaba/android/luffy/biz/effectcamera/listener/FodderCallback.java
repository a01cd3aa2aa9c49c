package com.alibaba.android.luffy.biz.effectcamera.listener;

/**
 * Told about the sticker (fodder) in use: chosen, cancelled, or its tracking target found or lost.
 */
public interface FodderCallback {
    void cancelSticker();

    void onFodderItemSelected(int type);

    void hasTarget(int type, boolean found);
}
