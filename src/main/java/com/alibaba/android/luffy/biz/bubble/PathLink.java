/*
 * Plain mutable holder of eight numbers, seven doubles and one float, reached only through paired
 * getters and setters with no checks or derived values.
 */
package com.alibaba.android.luffy.biz.bubble;

public class PathLink {
    public double getPathFx() {
        return pathFx;
    }

    public void setPathFx(double pathFx) {
        this.pathFx = pathFx;
    }

    public double getPathFy() {
        return pathFy;
    }

    public void setPathFy(double pathFy) {
        this.pathFy = pathFy;
    }

    public double getPathTx() {
        return pathTx;
    }

    public void setPathTx(double pathTx) {
        this.pathTx = pathTx;
    }

    public double getPathTy() {
        return pathTy;
    }

    public void setPathTy(double pathTy) {
        this.pathTy = pathTy;
    }

    public double getAngleRx() {
        return angleRx;
    }

    public void setAngleRx(double angleRx) {
        this.angleRx = angleRx;
    }

    public double getAngleRy() {
        return angleRy;
    }

    public void setAngleRy(double angleRy) {
        this.angleRy = angleRy;
    }

    public double getAngleRadius() {
        return angleRadius;
    }

    public void setAngleRadius(double angleRadius) {
        this.angleRadius = angleRadius;
    }

    /**
     * startAngle is the only float field, so a double angle has to be cast when stored, losing
     * precision beyond float range.
     */
    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Unset fields stay at zero, so a freshly built PathLink reports every coordinate, the radius
     * and the angle as zero.
     */
    private double pathFx;
    private double pathFy;
    private double pathTx;
    private double pathTy;
    private double angleRx;
    private double angleRy;
    private double angleRadius;
    private float startAngle;
}
