// Stand-in for the SenseID silent liveness SDK's SilentLivenessApi. The SDK's native library and
// its licence are not here: init checks the API key and the licence and model files, and since no
// licence can be verified it always refuses, reporting the failure through the code's
// onError on the main thread. Frames are then ignored, as the SDK ignores them when not running.
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.File;

public final class SilentLivenessApi {
    private SilentLivenessApi() {}

    public static void init(Context context, String apiKey, String apiSecret, String licensePath, String modelPath,
                            long detectTimeout, float hackThreshold, final OnLivenessListener listener) {
        if (listener == null) return;
        final ResultCode code;
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
            code = ResultCode.STID_E_API_KEY_INVALID;
        } else if (licensePath == null || !new File(licensePath).isFile()) {
            code = ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
        } else if (modelPath == null || !new File(modelPath).isFile()) {
            code = ResultCode.STID_E_MODEL_FILE_NOT_FOUND;
        } else {
            code = ResultCode.STID_E_LICENSE_INVALID;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(code, null));
    }

    public static void init(Context context, String apiKey, String apiSecret, String licensePath, String modelPath,
                            OnLivenessListener listener) {
        init(context, apiKey, apiSecret, licensePath, modelPath, 0, 0, listener);
    }

    public static void setFaceDistanceRate(float farDistance, float closeDistance) {
    }

    public static void inputData(byte[] data, PixelFormat format, Size previewSize, Size containerSize,
                                 boolean isFrontCamera, int cameraOrientation) {
    }

    public static void cancel() {
    }
}
