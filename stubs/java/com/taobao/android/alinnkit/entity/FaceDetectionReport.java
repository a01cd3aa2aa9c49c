// Stand-in for the AliNN kit's FaceDetectionReport (one detected face); the stand-in net never
// detects one.
package com.taobao.android.alinnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect;
    public float score;
    public float yaw;
    public float pitch;
    public float roll;
    public int faceID;
}
