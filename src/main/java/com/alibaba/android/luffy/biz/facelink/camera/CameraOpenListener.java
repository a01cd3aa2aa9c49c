/*
 * Callback that CameraHelper invokes with false when opening the camera fails.
 */
package com.alibaba.android.luffy.biz.facelink.camera;

public interface CameraOpenListener {

    /**
     * 打开成功与否的回调
     * @param success
     */
    void openCameraSuccess(boolean success);
}
