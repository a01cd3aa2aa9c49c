/*
 * Contract for the liveness engine and its callbacks. A caller initializes it with a Context and a
 * Bundle, registers a DetectListener, and feeds camera frames through doDetect or
 * doDetectContinue. The listener then receives per-frame, success, failure, error and message
 * callbacks. Action and failure types travel as enums or as their int values, and the getters hand
 * back the collected images, landmarks, face size and valid frames.
 */
package com.alibaba.security.biometrics.liveness.face;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.List;

/**
 * 活体检测算法引擎
 */
public interface LivenessDetector {

    /** 检测动作类型 */
    enum DetectType {
        DONE(-1),
        BLINK(0),
        MOUTH(1),
        POS_PITCH(2),
        POS_YAW_LEFT(3),
        POS_YAW_RIGHT(4),
        POS_YAW(5),
        POS_PITCH_UP(6),
        POS_PITCH_DOWN(7),
        KEEP_STILL(8),
        BLINK_STILL(9),
        MOUTH_STILL(10),
        YAW_STILL(11),
        PITCH_STILL(12),
        AIMLESS(13);

        private final int value;

        DetectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a linear search over the constants.
         * An unknown number falls back to DONE, so valueOf(14) and valueOf(-1) both give DONE; a
         * caller can't tell a bad code from a finished run.
         */
        public static DetectType valueOf(int value) {
            for (DetectType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return DONE;
        }
    }

    /** 检测失败类型 */
    enum DetectFailedType {
        UNKNOWN(0),
        TIMEOUT(1),
        OCCLUSION(2),
        ACTIONBLEND(3),
        NOTVIDEO(4);

        private final int value;

        DetectFailedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 检测回调 */
    interface DetectListener {
        DetectType onDetectSuccess(DetectFrame frame, DetectType oldType);

        /**
         * Takes the failure as an int, not the enum, and DetectFailedType has no lookup by int;
         * compare it with getValue(), e.g. 1 for TIMEOUT.
         */
        void onDetectFailed(int detectFailedType, Bundle data);

        void onFrameDetected(long costTime, DetectFrame frame);

        void onError(int errorCode, Bundle data);

        void onMessage(int msgId, Bundle data);
    }

    boolean init(Context context, Bundle params);

    void setDetectListener(DetectListener listener);

    void reset();

    void release();

    void changeDetectType(DetectType type);

    DetectType getCurrentDetectType();

    boolean doDetect(byte[] data, int width, int height, int angle);

    boolean doDetect(byte[] data, int width, int height, int angle, Bundle params);

    Bundle doDetectContinue(byte[] data, int width, int height, int angle, Bundle params);

    void startReflectDetect(int progress);

    List<DetectFrame> getValidFrame();

    byte[] getQualityImage();

    float[] getQualityImageLandmarks();

    byte[] getOriginImage();

    float[] getOriginImageLandmarks();

    byte[] getGlobalImage();

    byte[] getLocalImage();

    Rect getImageFaceSize();
}
