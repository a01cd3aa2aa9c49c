package com.alibaba.android.luffy.biz.effectcamera.event;

/**
 * Marker event: the camera's save button may be shown.
 */
public class CameraSaveButtonEnableEvent {
}
