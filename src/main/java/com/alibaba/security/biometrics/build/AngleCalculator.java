/*
 * Turns the vector (dx, dy) into a direction in degrees, measured from the positive x axis, in the
 * range [0, 360). For example, (0, -1) gives 270, and (0, 0) gives NaN.
 */
package com.alibaba.security.biometrics.build;

/**
 * 计算角度
 */
public class AngleCalculator {
    public static double calculateAngle(float dx, float dy) {
        double cosin = dx / Math.sqrt(dx * dx + dy * dy);
        double angle = Math.acos(cosin);
        if (dy < 0) {
            angle = Math.PI * 2 - angle;
        }
        return angle * 360 / (2 * Math.PI);
    }
}
