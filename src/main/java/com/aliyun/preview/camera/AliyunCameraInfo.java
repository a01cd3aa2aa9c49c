/*
 * Mutable holder for the facing, orientation and shutter-sound flag of the opened camera.
 * setCameraInfo writes all three at once, and each single setter changes one field. Values are
 * stored exactly as given, with no range checks.
 */
package com.aliyun.preview.camera;

import com.aliyun.Visible;

/**
 * 相机信息类，描述当前打开的相机信息。
 */
@Visible
public class AliyunCameraInfo {

    private int facing;
    private int orientation;
    private boolean canDisableShutterSound;

    /**
     * 前后置
     * Camera1:
     * @see android.hardware.Camera.CameraInfo#CAMERA_FACING_FRONT
     * @see android.hardware.Camera.CameraInfo#CAMERA_FACING_BACK
     *
     * Camera2:
     * @see android.hardware.camera2.CameraCharacteristics#LENS_FACING_FRONT
     * @see android.hardware.camera2.CameraCharacteristics#LENS_FACING_BACK
     */
    public int getFacing() {
        return facing;
    }

    /**
     * Returned exactly as set; nothing here checks it against fixed values such as multiples of
     * 90.
     */
    public int getOrientation() {
        return orientation;
    }

    public boolean isCanDisableShutterSound() {
        return canDisableShutterSound;
    }

    /**
     * set camera info
     */
    public void setCameraInfo(int facing, int orientation, boolean canDisableShutterSound) {
        this.facing = facing;
        this.orientation = orientation;
        this.canDisableShutterSound = canDisableShutterSound;
    }

    public void setCanDisableShutterSound(boolean canDisableShutterSound) {
        this.canDisableShutterSound = canDisableShutterSound;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
