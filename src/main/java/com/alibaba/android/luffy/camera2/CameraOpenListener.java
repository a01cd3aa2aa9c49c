/*
 * Reports whether an attempt to open the camera succeeded.
 */
package com.alibaba.android.luffy.camera2;

public interface CameraOpenListener {

    void openCameraSuccess(boolean isSuccess);

}
