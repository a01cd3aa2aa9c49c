package com.alibaba.android.luffy.widget.zoomable;

/**
 * Told how a zoomable image is scaled and moved: scale relative to the fitted image, and the
 * image's left/top translation in pixels.
 */
public interface GestureListener {
    void onGestureBegin(float scale, float x, float y);

    void onGestureUpdate(float scale, float x, float y);

    void onGestureEnd(float scale, float x, float y);
}
