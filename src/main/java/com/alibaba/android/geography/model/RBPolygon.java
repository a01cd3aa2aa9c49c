/*
 * Adapts an AMap Polygon to AoiArea by passing every styling, visibility, removal and hit-test
 * call to the wrapped polygon, and adds accessors for its vertex list. AMapHelper.drawPolygonAoi
 * wraps each polygon it adds to the map.
 */
package com.alibaba.android.geography.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;

import java.util.List;

/**
 * Polygon的包装类
 */
public class RBPolygon extends AoiArea {

    /**
     * Set once in the constructor; apart from the selection flag inherited from AoiArea, the
     * wrapper holds no state of its own.
     */
    private final Polygon mPolygon;

    public RBPolygon(Polygon polygon) {
        this.mPolygon = polygon;
    }


    public void remove() {
        this.mPolygon.remove();
    }


    public String getId() {
        return this.mPolygon.getId();
    }

    /**
     * Replaces the outline of the same polygon object, so the selection flag held here is
     * untouched. Points are LatLng, not the longitude-first arrays that drawPolygonAoi converts
     * from.
     */
    public void setPoints(List<LatLng> points) {
        this.mPolygon.setPoints(points);
    }

    public List<LatLng> getPoints() {
        return this.mPolygon.getPoints();
    }

    public void setStrokeWidth(float width) {
        this.mPolygon.setStrokeWidth(width);
    }

    public float getStrokeWidth() {
        return this.mPolygon.getStrokeWidth();
    }

    public void setStrokeColor(int color) {
        this.mPolygon.setStrokeColor(color);
    }

    public int getStrokeColor() {
        return this.mPolygon.getStrokeColor();
    }

    public void setFillColor(int color) {
        this.mPolygon.setFillColor(color);
    }

    public int getFillColor() {
        return this.mPolygon.getFillColor();
    }

    public void setZIndex(float zIndex) {
        this.mPolygon.setZIndex(zIndex);
    }

    public float getZIndex() {
        return this.mPolygon.getZIndex();
    }

    public void setVisible(boolean visible) {
        this.mPolygon.setVisible(visible);
    }

    public boolean isVisible() {
        return this.mPolygon.isVisible();
    }

    public boolean contains(LatLng point) {
        return this.mPolygon.contains(point);
    }

}
