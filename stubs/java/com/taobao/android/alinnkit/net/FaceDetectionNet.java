// Stand-in for the AliNN kit's FaceDetectionNet (face detection on the AliNN engine). The engine,
// its models and the model-secret check are not here: prepareNet never makes a net and reports
// the failure to the code's listener on the main thread, so no face is ever found.
package com.taobao.android.alinnkit.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.entity.NativeFaceInfo;
import com.taobao.android.alinnkit.intf.NetPreparedListener;

import java.util.Map;

public class FaceDetectionNet {
    public enum FacePixelFormat { FACE_PIXEL_FORMAT_Y, FACE_PIXEL_FORMAT_RGBA8888 }

    public enum FaceDetectMode { SCOPE_DETECT_MODE_IMAGE, SCOPE_DETECT_MODE_VIDEO }

    public enum DetectParamType {
        FACE_PARAM_DETECT_INTERVAL, FACE_PARAM_SMOOTH_THRESHOLD, FACE_PARAM_DETECT_THRESHOLD, FACE_PARAM_DETECT_IMG_SIZE
    }

    public static class FaceCreateConfig {
        public FaceDetectMode mode = FaceDetectMode.SCOPE_DETECT_MODE_VIDEO;
        public boolean supportSmile;
        public boolean supportAttribute;
        public boolean supportFace240Points;
        public boolean supportEyeballs;
    }

    private FaceDetectionNet() {
    }

    public static void prepareNet(Context context, Map<String, String> modelPaths, FaceCreateConfig config,
                                  String modelSecret, final NetPreparedListener<FaceDetectionNet> listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(
                new IllegalStateException("AliNN engine not available: the model secret cannot be verified")));
    }

    public void setParamThreshold(DetectParamType type, float value) {
    }

    /** @return the faces found: none (null), there is no engine */
    public FaceDetectionReport[] inference(byte[] data, FacePixelFormat format, int width, int height, int rotate,
                                           long detectConfig, int outAngle, AliNNFlipType flip, boolean track,
                                           NativeFaceInfo nativeInfo) {
        return null;
    }

    public FaceDetectionReport[] inference(byte[] nv21, int width, int height, int rotate, long detectConfig,
                                           int outAngle, AliNNFlipType flip, boolean track, NativeFaceInfo nativeInfo) {
        return null;
    }

    /** @return the attributes of each face: none (null), there is no engine */
    public Map<String, String>[][] inferenceFaceAttribute(byte[] data, FacePixelFormat format, int width, int height,
                                                          long attributeConfig, FaceDetectionReport[] faces) {
        return null;
    }

    public Map<String, String>[][] inferenceFaceAttribute(byte[] nv21, int width, int height, long attributeConfig,
                                                          FaceDetectionReport[] faces) {
        return null;
    }

    /** No report is ever made here, so there is none to transform. */
    public FaceDetectionReport transformDetectResult(int width, int height, FaceDetectionReport report, int rotate,
                                                     AliNNFlipType flip) {
        return null;
    }
}
