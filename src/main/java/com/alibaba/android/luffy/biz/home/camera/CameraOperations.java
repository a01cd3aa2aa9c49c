/*
 * Contract for a camera host: it can veto switching and opens and closes the camera.
 */
package com.alibaba.android.luffy.biz.home.camera;

public interface CameraOperations {
    boolean canSwitch();

    void openCamera();

    void closeCamera();
}
