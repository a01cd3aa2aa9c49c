// Stand-in for the AMap SDK's Projection: Web Mercator between the camera position and the view's pixels.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double x(double lng, double world) {
        return (lng + 180) / 360 * world;
    }

    private static double y(double lat, double world) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    /**
     * Places a point by target and zoom only and ignores tilt and bearing, unlike the AMap SDK,
     * whose projection follows a rotated or tilted view.
     */
    public Point toScreenLocation(LatLng point) {
        double world = worldSize(camera.zoom);
        double dx = x(point.longitude, world) - x(camera.target.longitude, world);
        double dy = y(point.latitude, world) - y(camera.target.latitude, world);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /** The bounds the view would show centred on this point at this zoom. */
    public LatLngBounds getMapBounds(LatLng center, float zoom) {
        Projection at = new Projection(new CameraPosition(center, zoom, 0, 0), width, height);
        LatLng northWest = at.fromScreenLocation(new Point(0, 0));
        LatLng southEast = at.fromScreenLocation(new Point(width, height));
        return new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(camera.zoom);
        double px = x(camera.target.longitude, world) + point.x - width / 2.0;
        double py = y(camera.target.latitude, world) + point.y - height / 2.0;
        double lng = px / world * 360 - 180;
        double n = Math.PI - 2 * Math.PI * py / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
