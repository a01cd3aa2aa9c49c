// Stand-in for the Aliyun short-video SDK's CameraType.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum CameraType {
    BACK(0), FRONT(1), BACK_WIDE_ANGLE_LEN(2);

    private final int type;

    CameraType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
