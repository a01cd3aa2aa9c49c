// Stand-in for the Aliyun short-video SDK's CameraVersion: which camera API the recorder runs on,
// and what the device's cameras offer (read through android.hardware.Camera).
package com.aliyun.preview.utils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.aliyun.preview.camera.AliyunCameraCapacity;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CameraVersion {
    public enum Version { CAMERA1, CAMERA2 }

    public static class AliyunCameraCharacters {
        public float maxZoom;
        public Rect sensorSizeRect;
    }

    private CameraVersion() {}

    /** The back and front cameras Android reports; no camera2 characteristics are read. */
    public static AliyunCameraCapacity getCameraCapacity(Context context) {
        List<CameraType> types = new ArrayList<>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            CameraType type = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraType.FRONT : CameraType.BACK;
            if (!types.contains(type)) types.add(type);
        }
        return new AliyunCameraCapacity(0, 0f, -1, types, new HashMap<>());
    }
}
