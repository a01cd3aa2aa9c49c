// Stand-in for the AMap SDK's Polygon: a polygon overlay kept in the map's overlay list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Object> overlays;
    private List<LatLng> points;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private boolean visible;
    private float zIndex;
    private final String id = "Polygon" + (sNextId++);
    private static int sNextId;

    public Polygon(PolygonOptions options, List<Object> overlays) {
        this.overlays = overlays;
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() { return points; }
    /**
     * Stores a copy of the points and draws nothing, unlike the AMap SDK, where new points redraw
     * the polygon on the map.
     */
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { this.strokeWidth = width; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public String getId() { return id; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    /** Ray casting over the points as a plane polygon. */
    public boolean contains(LatLng p) {
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }

    public void remove() { overlays.remove(this); }
}
