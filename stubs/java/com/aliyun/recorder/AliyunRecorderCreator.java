// Stand-in for the Aliyun short-video SDK's AliyunRecorderCreator: one recorder at a time.
package com.aliyun.recorder;

import android.content.Context;

import com.aliyun.preview.utils.CameraVersion;
import com.aliyun.recorder.supply.AliyunIRecorder;

public final class AliyunRecorderCreator {
    private static CameraRecorder sInstance;

    private AliyunRecorderCreator() {}

    public static synchronized AliyunIRecorder getRecorderInstance(Context context) {
        if (sInstance == null) sInstance = new CameraRecorder(context);
        return sInstance;
    }

    /** Android's android.hardware.Camera runs either way. */
    public static synchronized AliyunIRecorder getRecorderInstance(Context context, CameraVersion.Version version) {
        return getRecorderInstance(context);
    }

    public static synchronized void destroyRecorderInstance() {
        if (sInstance != null) sInstance.destroy();
        sInstance = null;
    }
}
