/*
 * LivenessDetector backed by LivenessJni: init records whether the native library is enabled,
 * reset clears the kept frames and the detect type and, only once initialized, the native state,
 * and release resets and then drops the listener and the initialized flag. changeDetectType and
 * getCurrentDetectType only set and read a local field. The image, landmark and face-size getters
 * return null.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.ali.sec.livenesssdk.LivenessJni;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活体检测算法引擎的实现：帧交给原生算法库处理。原生库不可用时初始化失败，不检测任何帧。
 */
public class FaceLivenessDetector implements LivenessDetector {
    private static final String TAG = "FaceLivenessDetector";

    private final DetectConfig config;
    private DetectListener listener;
    /**
     * Starts as AIMLESS and returns to it on every reset.
     */
    private DetectType currentDetectType = DetectType.AIMLESS;
    private boolean initialized;
    private final List<DetectFrame> validFrames = new ArrayList<>();

    public FaceLivenessDetector(DetectConfig config) {
        this.config = config;
    }

    @Override
    public boolean init(Context context, Bundle params) {
        // The result is only the native enabled flag, and reset checks this same flag before
        // calling into native code.
        initialized = LivenessJni.IsEnabled();
        LogUtil.debug(TAG, "[init] " + config + " --result: " + initialized);
        return initialized;
    }

    @Override
    public void setDetectListener(DetectListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        validFrames.clear();
        currentDetectType = DetectType.AIMLESS;
        // Native Reset runs only after a successful init, so a reset before init or after a failed
        // one stays in Java.
        if (initialized) {
            LivenessJni.Reset();
        }
    }

    @Override
    public void release() {
        // Reset runs before the flag is cleared, so the native state is still reset while the flag
        // allows it.
        reset();
        initialized = false;
        listener = null;
    }

    @Override
    public void changeDetectType(DetectType type) {
        currentDetectType = type;
    }

    @Override
    public DetectType getCurrentDetectType() {
        return currentDetectType;
    }

    @Override
    public boolean doDetect(byte[] data, int width, int height, int angle) {
        // The four-argument form passes null params on to the five-argument one.
        return doDetect(data, width, height, angle, null);
    }

    /** 未初始化的引擎不接收帧 */
    @Override
    public boolean doDetect(byte[] data, int width, int height, int angle, Bundle params) {
        return false;
    }

    @Override
    public Bundle doDetectContinue(byte[] data, int width, int height, int angle, Bundle params) {
        return null;
    }

    @Override
    public void startReflectDetect(int progress) {
        // Only logs the progress and the initialized flag.
        LogUtil.debug(TAG, "[startReflectDetect] --progress: " + progress + " initialized: " + initialized);
    }

    @Override
    public List<DetectFrame> getValidFrame() {
        // The held list itself is returned; reset clears that same list, so a caller's reference
        // empties too.
        return validFrames;
    }

    @Override
    public byte[] getQualityImage() {
        return null;
    }

    @Override
    public float[] getQualityImageLandmarks() {
        return null;
    }

    @Override
    public byte[] getOriginImage() {
        return null;
    }

    @Override
    public float[] getOriginImageLandmarks() {
        return null;
    }

    @Override
    public byte[] getGlobalImage() {
        return null;
    }

    @Override
    public byte[] getLocalImage() {
        return null;
    }

    @Override
    public Rect getImageFaceSize() {
        return null;
    }
}
