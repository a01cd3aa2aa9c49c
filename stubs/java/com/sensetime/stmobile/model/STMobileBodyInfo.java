// Stand-in for the SenseME SDK's STMobileBodyInfo (one body's key points and their scores).
package com.sensetime.stmobile.model;

public class STMobileBodyInfo {
    public STPoint[] keyPoints;
    private float[] keyPointsScore;

    public STPoint[] getKeyPoints() { return keyPoints; }
    public float[] getKeyPointsScore() { return keyPointsScore; }
}
