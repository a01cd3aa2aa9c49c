/*
 * Mutable container that the detection step fills through setters: quality and action scores,
 * image size, face count, face rectangles, a check code, a success flag, error codes and
 * best-image bytes. Only the success flag can be read back through the class's own methods, via
 * isSuccess; every other field is write-only here. Setters keep object arguments (RectF, Rect,
 * int[], byte[]) by reference without copying them, so later changes by the caller show through.
 */
package com.alibaba.security.biometrics.face;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 单帧人脸检测结果：质量、亮度、模糊度、各动作评分与人脸位置
 */
public class FaceDetectResult {
    /**
     * Fields keep Java defaults until a setter runs: 0 for the numbers, false for success, and
     * null for the rectangles and arrays.
     */
    private float faceQuality;
    private float brightness;
    private float gaussianBlur;
    private int imageWidth;
    private int imageHeight;
    private float pitchScore;
    private float yawScore;
    private float mouthScore;
    private float blinkScore;
    private float landmarkScore;
    private float brightDiff;
    private float backHightLight;
    private float faceSpeed;
    private int facesDetected;
    private RectF facePosition;
    private Rect faceSize;
    private int checkResult;
    /**
     * Defaults to false, so a result never passed to setSuccess(true) reads as failed through
     * isSuccess.
     */
    private boolean success;
    private int[] errors;
    private byte[] bestImageData;

    public void setFaceQuality(float faceQuality) {
        this.faceQuality = faceQuality;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setGaussianBlur(float gaussianBlur) {
        this.gaussianBlur = gaussianBlur;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setPitchScore(float pitchScore) {
        this.pitchScore = pitchScore;
    }

    public void setYawScore(float yawScore) {
        this.yawScore = yawScore;
    }

    public void setMouthScore(float mouthScore) {
        this.mouthScore = mouthScore;
    }

    public void setBlinkScore(float blinkScore) {
        this.blinkScore = blinkScore;
    }

    public void setLandmarkScore(float landmarkScore) {
        this.landmarkScore = landmarkScore;
    }

    public void setBrightDiff(float brightDiff) {
        this.brightDiff = brightDiff;
    }

    public void setBackHightLight(float backHightLight) {
        this.backHightLight = backHightLight;
    }

    public void setFaceSpeed(float faceSpeed) {
        this.faceSpeed = faceSpeed;
    }

    public void setFacesDetected(int facesDetected) {
        this.facesDetected = facesDetected;
    }

    public void setFacePosition(RectF facePosition) {
        this.facePosition = facePosition;
    }

    public void setFaceSize(Rect faceSize) {
        this.faceSize = faceSize;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Stores the caller's array as it is, including null, with no copy and no length check.
     */
    public void setErrors(int[] errors) {
        this.errors = errors;
    }

    /**
     * The byte array is kept by reference, so the caller must not reuse the buffer after handing
     * it over.
     */
    public void setBestImageData(byte[] bestImageData) {
        this.bestImageData = bestImageData;
    }
}
