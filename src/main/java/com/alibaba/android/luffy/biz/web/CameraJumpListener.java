/*
 * Callback that receives a CameraResourceBean when a page asks to open the camera.
 */
package com.alibaba.android.luffy.biz.web;

import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;

public interface CameraJumpListener {
    void jumpToCamera(CameraResourceBean cameraResourceBean);
}
