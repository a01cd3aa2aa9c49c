/*
 * Called once after a camera switch has reopened and started preview.
 */
package com.alibaba.android.luffy.camera2;

public interface CameraSwitchListener {
    public void switchSuccess();
}
