/*
 * Read-only view of one detected frame, with getters only and no setters or constructor here.
 * hasFace is derived from facesDetected > 0, so a count of 0, or any negative count, reads as no
 * face.
 */
package com.alibaba.security.biometrics.liveness.face;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

/**
 * 一帧检测结果：图像数据及其中检测到的人脸信息
 */
public class DetectFrame {
    private byte[] imageData;
    private int imageWidth;
    private int imageHeight;
    private int imageAngle;
    private int facesDetected;
    private RectF facePos;
    private Rect faceSize;
    private DetectInfo detectInfo;
    private Bundle exts;

    public boolean hasFace() {
        return facesDetected > 0;
    }

    public int facesDetected() {
        return facesDetected;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by a caller alter this frame's
     * image data.
     */
    public byte[] getImageData() {
        return imageData;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageAngle() {
        return imageAngle;
    }

    public RectF getFacePos() {
        return facePos;
    }

    public Rect getFaceSize() {
        return faceSize;
    }

    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    public Bundle getExts() {
        // Returns the stored Bundle, which may be null; check it before reading keys.
        return exts;
    }
}
