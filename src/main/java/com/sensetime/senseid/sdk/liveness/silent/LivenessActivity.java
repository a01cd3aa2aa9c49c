/*
 * Camera activity for silent liveness whose frame callback ignores incoming data and which
 * reverses the camera orientation when the front camera is in use.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import com.sensetime.senseid.sdk.liveness.silent.common.app.AbstractCameraActivity;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

/**
 * 静默活体测试Activity
 */
public class LivenessActivity extends AbstractCameraActivity {

    @Override
    public void onCameraDataFetched(byte[] data, Size imageSize) {
    }

    @Override
    protected int getCameraOrientation() {
        int orientationResult = super.getCameraOrientation();
        /* 使用前置摄像头时，方向取 360 减去相机方向 */
        if (isUsingFrontCamera()) {
            // For example, a base orientation of 270 becomes 90 on the front camera.
            orientationResult = 360 - orientationResult;
        }
        return orientationResult;
    }
}
