/*
 * Singleton holding face-scan thresholds: a minimum face size and limits for pitch and yaw angles.
 * They start at 60, 30 and 35 and can be replaced from a JSON string.
 */
package com.alibaba.android.luffy.face;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class ScanFilterConfig {

    private int scanFaceMinSize = 60;
    private float pitchAngle = 30.0f;
    private float yawAngle = 35.0f;

    private static ScanFilterConfig instance;

    public float getPitchAngle() {
        return pitchAngle;
    }

    public int getScanFaceMinSize() {
        return scanFaceMinSize;
    }

    public float getYawAngle() {
        return yawAngle;
    }

    public static synchronized ScanFilterConfig getInstance() {
        if (null == instance) {
            instance = new ScanFilterConfig();
        }
        return instance;
    }

    private ScanFilterConfig() {
    }

    /**
     * Each key is read as a string and applied only when non-empty, so a missing key keeps its
     * current value; {"faceMinSize":"80"} changes only the size. A non-numeric value throws
     * NumberFormatException, and any values read before it, in the order size, pitch, yaw, have
     * already been applied.
     */
    public void setScanFilterConfig(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }

        String scanFaceSize = JSON.parseObject(configJson).getString("faceMinSize");
        String pitchAngleString = JSON.parseObject(configJson).getString("pitchAngle");
        String yawAngleString = JSON.parseObject(configJson).getString("yawAngle");

        if (!TextUtils.isEmpty(scanFaceSize)) {
            scanFaceMinSize = Integer.valueOf(scanFaceSize);
        }
        if (!TextUtils.isEmpty(pitchAngleString)) {
            pitchAngle = Float.valueOf(pitchAngleString);
        }
        if (!TextUtils.isEmpty(yawAngleString)) {
            yawAngle = Float.valueOf(yawAngleString);
        }
    }
}
