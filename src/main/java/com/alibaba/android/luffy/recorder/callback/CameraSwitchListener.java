/*
 * Single-method callback invoked once a camera switch has completed.
 */
package com.alibaba.android.luffy.recorder.callback;

/**
 * 相机切换完成回调
 */
public interface CameraSwitchListener {

    void onSwitchCompleted();
}
