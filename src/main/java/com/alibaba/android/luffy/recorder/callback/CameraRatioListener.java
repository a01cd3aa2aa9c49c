/*
 * Callback notified with an int selector when the video camera's aspect ratio changes.
 */
package com.alibaba.android.luffy.recorder.callback;

/**
 * 视频相机的长宽比变化监听器
 */
public interface CameraRatioListener {

    void changeCameraRatio(int which);
}
