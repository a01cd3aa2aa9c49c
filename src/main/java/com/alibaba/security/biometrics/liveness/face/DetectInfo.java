/*
 * Read-only bundle of one frame's values from the detection engine, grouped as face geometry,
 * image quality, action scores, a check code, a pitch3d flag, reflect statistics and two log
 * strings. The class declares getters only and nothing in it assigns a field, so each keeps Java's
 * default (0, false or null) unless set by other means. Object getters return the stored
 * references.
 */
package com.alibaba.security.biometrics.liveness.face;

import android.graphics.Rect;

/**
 * 算法对一帧给出的质量与动作评分
 */
public class DetectInfo {
    /**
     * getLandmarks returns the stored array itself, which may be null; this class fixes neither
     * its length nor its layout.
     */
    private float[] landmarks;
    /**
     * getFaceSize returns the stored Rect, which is mutable, so changing it changes this info.
     */
    private Rect faceSize;
    private float faceSpeed;
    private float faceQuality;
    private float staticQuality;
    private float brightness;
    private float gaussianBlur;
    private float motionBlur;
    private float pitchScore;
    private float yawScore;
    private float mouthScore;
    private float blinkScore;
    private float landmarkScore;
    private float brightDiff;
    private float backHightlight;
    private int checkResult;
    /**
     * The only boolean here; false is both its default and a real value, so an unset flag and a
     * false flag look the same.
     */
    private boolean pitch3d;
    /**
     * The reflect figures form three groups: overall (frames, result, score), brightness (frames,
     * result, score) and eye. The eye group adds a valid-frame count beside its frame count and
     * splits its result into left and right.
     */
    private int reflectFrames;
    private int reflectResult;
    private float reflectScore;
    private int reflectBrightnessFrames;
    private int reflectBrightnessResult;
    private float reflectBrightnessScore;
    private int reflectEyeFrames;
    private int reflectEyeValidFrames;
    private int reflectEyeResult;
    private int reflectLeftEyeResult;
    private int reflectRightEyeResult;
    /**
     * Both log strings are returned as stored and may be null, so check them before concatenating
     * or parsing.
     */
    private String brightnessHistoryLog;
    private String brightnessScoresLog;

    public float[] getLandmarks() {
        return landmarks;
    }

    public Rect getFaceSize() {
        return faceSize;
    }

    public float getFaceSpeed() {
        return faceSpeed;
    }

    public float getFaceQuality() {
        return faceQuality;
    }

    public float getStaticQuality() {
        return staticQuality;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getGaussianBlur() {
        return gaussianBlur;
    }

    public float getMotionBlur() {
        return motionBlur;
    }

    public float getPitchScore() {
        return pitchScore;
    }

    public float getYawScore() {
        return yawScore;
    }

    public float getMouthScore() {
        return mouthScore;
    }

    public float getBlinkScore() {
        return blinkScore;
    }

    public float getLandmarkScore() {
        return landmarkScore;
    }

    public float getBrightDiff() {
        return brightDiff;
    }

    public float getBackHightlight() {
        return backHightlight;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public boolean isPitch3d() {
        return pitch3d;
    }

    public int getReflectFrames() {
        return reflectFrames;
    }

    public int getReflectResult() {
        return reflectResult;
    }

    public float getReflectScore() {
        return reflectScore;
    }

    public int getReflectBrightnessFrames() {
        return reflectBrightnessFrames;
    }

    public int getReflectBrightnessResult() {
        return reflectBrightnessResult;
    }

    public float getReflectBrightnessScore() {
        return reflectBrightnessScore;
    }

    public int getReflectEyeFrames() {
        return reflectEyeFrames;
    }

    public int getReflectEyeValidFrames() {
        return reflectEyeValidFrames;
    }

    public int getReflectEyeResult() {
        return reflectEyeResult;
    }

    public int getReflectLeftEyeResult() {
        return reflectLeftEyeResult;
    }

    public int getReflectRightEyeResult() {
        return reflectRightEyeResult;
    }

    public String getBrightnessHistoryLog() {
        return brightnessHistoryLog;
    }

    public String getBrightnessScoresLog() {
        return brightnessScoresLog;
    }
}
