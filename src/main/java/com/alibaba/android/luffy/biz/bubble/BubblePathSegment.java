/*
 * Mutable holder of seven double values and one float angle, with getters and setters; BubblePoint
 * keeps a list of these in its pathList.
 */
package com.alibaba.android.luffy.biz.bubble;

public class BubblePathSegment {

    /**
     * No constructor sets these fields, so each reads 0.0 until its setter is called.
     */
    private double pathFx;
    private double pathFy;
    private double pathTx;
    private double pathTy;
    private double angleRx;
    private double angleRy;
    private double angleRadius;
    /**
     * Stored as float, unlike the double fields, so a double value must be cast before it is
     * passed to setStartAngle.
     */
    private float startAngle;

    public double getAngleRadius() {
        return angleRadius;
    }

    public double getAngleRx() {
        return angleRx;
    }

    public double getAngleRy() {
        return angleRy;
    }

    public double getPathFx() {
        return pathFx;
    }

    public double getPathFy() {
        return pathFy;
    }

    public double getPathTx() {
        return pathTx;
    }

    public double getPathTy() {
        return pathTy;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setAngleRadius(double angleRadius) {
        this.angleRadius = angleRadius;
    }

    public void setAngleRx(double angleRx) {
        this.angleRx = angleRx;
    }

    public void setAngleRy(double angleRy) {
        this.angleRy = angleRy;
    }

    public void setPathFx(double pathFx) {
        this.pathFx = pathFx;
    }

    public void setPathFy(double pathFy) {
        this.pathFy = pathFy;
    }

    public void setPathTx(double pathTx) {
        this.pathTx = pathTx;
    }

    public void setPathTy(double pathTy) {
        this.pathTy = pathTy;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }
}
