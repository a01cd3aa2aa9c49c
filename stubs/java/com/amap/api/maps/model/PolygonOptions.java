// Stand-in for the AMap SDK's PolygonOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int fillColor;
    int strokeColor;
    float strokeWidth;
    float zIndex;
    boolean visible = true;

    public PolygonOptions add(LatLng... added) { for (LatLng p : added) points.add(p); return this; }
    public PolygonOptions addAll(Iterable<LatLng> added) { for (LatLng p : added) points.add(p); return this; }
    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }
    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }
    public PolygonOptions strokeWidth(float width) { this.strokeWidth = width; return this; }
    public PolygonOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
    public List<LatLng> getPoints() { return points; }
}
