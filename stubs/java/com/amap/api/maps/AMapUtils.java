// Stand-in for the AMap SDK's AMapUtils: distances and areas on the sphere.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    private static final double EARTH_RADIUS = 6378137.0;

    private AMapUtils() {}

    /** Great-circle distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) return 0;
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Area in square metres of the rectangle with these two corners. */
    public static float calculateArea(LatLng corner1, LatLng corner2) {
        if (corner1 == null || corner2 == null) return 0;
        float width = calculateLineDistance(corner1, new LatLng(corner1.latitude, corner2.longitude));
        float height = calculateLineDistance(corner1, new LatLng(corner2.latitude, corner1.longitude));
        return width * height;
    }
}
