package com.alibaba.android.luffy.biz.effectcamera.listener;

import android.graphics.Rect;

/**
 * Told what the scene detection found (the sticker and filter to suggest) and where to focus.
 */
public interface DetectResultListener {
    void detectStart();

    void detectResult(int stickerType, int filterType);

    void onAutoFocus(Rect rect);
}
