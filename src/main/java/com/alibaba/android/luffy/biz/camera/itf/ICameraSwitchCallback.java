/*
 * Declares a single no-argument callback for signalling a finished camera switch.
 */
package com.alibaba.android.luffy.biz.camera.itf;

public interface ICameraSwitchCallback {
    void onSwitchCompleted();
}
