// Stand-in for the SenseME SDK's STMobile106 (one face: rectangle, 106 key points, score, pose).
package com.sensetime.stmobile.model;

public class STMobile106 {
    private STRect rect;
    private STPoint[] points_array;
    private float score;
    private float yaw;
    private float pitch;
    private float roll;
    private int ID;

    public STRect getRect() { return rect; }
    public STPoint[] getPoints_array() { return points_array; }
    public float getScore() { return score; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public float getRoll() { return roll; }
    public int getID() { return ID; }
}
