/*
 * Lets a host hear when the video view is attached to or detached from its window.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.listener;

/**
 * 包名：com.alibaba.android.rainbow_infrastructure.rbplayer
 */
public interface RBVideoViewCallBack {
    void onDetachedFromWindow();
    void onAttachedToWindow();
}
