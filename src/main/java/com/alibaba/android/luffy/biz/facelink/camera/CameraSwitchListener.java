/*
 * One-shot callback CameraHelper fires after switchCamera reopens the other camera.
 */
package com.alibaba.android.luffy.biz.facelink.camera;

public interface CameraSwitchListener {

    void switchSuccess();
}
