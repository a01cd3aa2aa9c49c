package com.alibaba.android.luffy.biz.effectcamera.event;

/**
 * Posted when the camera parameters (preview size and the like) were updated from the server;
 * receivers read the new values from CameraParamsManager.
 */
public class CameraParamsChangedEvent {
}
