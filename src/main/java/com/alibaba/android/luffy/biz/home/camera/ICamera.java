/*
 * Declares a camera contract: readiness and switch checks, plus open and close.
 */
package com.alibaba.android.luffy.biz.home.camera;

public interface ICamera {
    boolean isInited();
    boolean canSwitch();
    void openCamera();
    void closeCamera();
}
