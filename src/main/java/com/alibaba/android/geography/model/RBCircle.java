/*
 * Adapts an AMap Circle to AoiArea: each styling, visibility, removal and hit-test call is passed
 * straight to the wrapped circle, and center and radius accessors are added for circle-only
 * changes. AMapHelper.drawCircleAoi creates an instance right after adding the circle to the map.
 */
package com.alibaba.android.geography.model;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;

/**
 * Circle的包装类
 */
public class RBCircle extends AoiArea {

    /**
     * Set once at construction and read by every method; after remove() the wrapper still refers
     * to the circle that was taken off the map.
     */
    private final Circle mCircle;

    public RBCircle(Circle circle) {
        this.mCircle = circle;
    }

    public void remove() {
        this.mCircle.remove();
    }


    public String getId() {
        return this.mCircle.getId();
    }

    public void setCenter(LatLng center) {
        this.mCircle.setCenter(center);
    }

    public LatLng getCenter() {
        return this.mCircle.getCenter();
    }

    /**
     * Radius is in meters, as drawCircleAoi sets it from the AOI area.
     */
    public void setRadius(double radius) {
        this.mCircle.setRadius(radius);
    }

    public double getRadius() {
        return this.mCircle.getRadius();
    }

    public void setStrokeWidth(float width) {
        this.mCircle.setStrokeWidth(width);
    }

    public float getStrokeWidth() {
        return this.mCircle.getStrokeWidth();
    }

    public void setStrokeColor(int color) {
        this.mCircle.setStrokeColor(color);
    }

    public int getStrokeColor() {
        return this.mCircle.getStrokeColor();
    }

    public void setFillColor(int color) {
        this.mCircle.setFillColor(color);
    }

    public int getFillColor() {
        return this.mCircle.getFillColor();
    }

    public void setZIndex(float zIndex) {
        this.mCircle.setZIndex(zIndex);
    }

    public float getZIndex() {
        return this.mCircle.getZIndex();
    }

    public void setVisible(boolean visible) {
        this.mCircle.setVisible(visible);
    }

    public boolean isVisible() {
        return this.mCircle.isVisible();
    }

    public boolean contains(LatLng point) {
        return this.mCircle.contains(point);
    }

}
