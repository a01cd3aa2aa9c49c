/*
 * Static helpers around an AMap instance: they turn AOI data into circle or polygon overlays, add
 * flat non-draggable markers, convert between coordinate types and string or array forms, and move
 * the camera so a radius fits the screen width. Coordinate arrays are read as longitude at index 0
 * and latitude at index 1, while strings and LatLng put latitude first. The colour and width
 * constants are read from the application's resources when the class is first loaded.
 */
package com.alibaba.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.model.AoiArea;
import com.alibaba.android.geography.model.RBCircle;
import com.alibaba.android.geography.model.RBPolygon;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class MapUtils {

    //AOI边框颜色
    public static final int STROKE_COLOR = ContextCompat.getColor(RBApplication.getInstance(), R.color.map_polygon_storke_color);

    //AOi背景色
    public static final int FILL_COLOR = ContextCompat.getColor(RBApplication.getInstance(), R.color.map_polygon_fill_color);

    //透明色
    public static final int TRANSPARENT_COLOR = ContextCompat.getColor(RBApplication.getInstance(), R.color.transparent);

    //AOI边框宽度
    public static final int STROKE_WIDTH = RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.map_polygon_stroke_width);;

    /**
     * Passed as the stroke width for both circles and polygons, so AOI outlines are drawn with
     * zero width.
     */
    public static final float ZERO = 0f;

    public static float calculateScreenArea(AMap aMap, com.amap.api.maps.model.LatLng latLng, float zoom) {
        LatLngBounds bounds = aMap.getProjection().getMapBounds(latLng, zoom);
        // The two points are opposite corners of the visible rectangle, north-west and south-east,
        // taken from the bounds the map would show centred on latLng at the given zoom.
        float area = AMapUtils.calculateArea(new com.amap.api.maps.model.LatLng(bounds.northeast.latitude, bounds.southwest.longitude),
                    new com.amap.api.maps.model.LatLng(bounds.southwest.latitude, bounds.northeast.longitude));
        LogUtils.i("qin", "calculateScreenArea " + area);
        return area;
    }

    public static void changeAoiSelectedState(AoiArea aoiArea, boolean isChecked) {
        // Skips setSelected when the state already matches, so repeated calls with the same value
        // do nothing.
        if (aoiArea.isSelected() == isChecked) {
            return;
        }
        aoiArea.setSelected(isChecked);
    }

    public static String convertLatLngToLoc(double latitude, double longitude) {
        // Latitude first, e.g. 30.5 and 120.1 give "30.5,120.1"; convertLocToLatLng reverses this.
        return new StringBuilder(String.valueOf(latitude)).append(",").append(longitude).toString();
    }

    public static String[] convertLocToLatLng(String loc) {
        // Returns null for null or empty input. Splitting at the last comma turns "30.5,120.1"
        // into "30.5" and "120.1"; a non-empty string without a comma makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(loc))
            return null;
        return new String[]{loc.substring(0, loc.lastIndexOf(",")), loc.substring(loc.lastIndexOf(",") + 1)};
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static LatLonPoint convertToLatLonPoint(LatLng latLng){
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }


    /**
     * The style is only built here; the caller must apply it to the map for it to take effect.
     */
    public static MyLocationStyle createLocationStyle(int myLocationType, long interval, boolean showMyLocation) {
        //初始化定位蓝点样式类
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(showMyLocation);
        myLocationStyle.myLocationType(myLocationType);
        myLocationStyle.interval(interval);
        return myLocationStyle;
    }

    //经纬度转换,数组(经度,纬度)转为地图sdk要求的LatLng类型
    public static LatLng doubleToLatlng(double[] loc) {
        // Index 1 becomes latitude and index 0 longitude: {120.1, 30.5} gives LatLng(30.5, 120.1).
        return new LatLng(loc[1], loc[0]);
    }

    public static LatLng doubleToLatlng(Double[] loc) {
        // Same mapping; a null element throws NullPointerException when unboxed.
        return new LatLng(loc[1], loc[0]);
    }

    public static AoiArea drawAoi(AMap aMap, AoiBean targetAoi) {
        // A polygon needs at least three vertices; with fewer or none, the AOI falls back to a
        // circle around its centre whose area equals getArea().
        if (targetAoi.getPolygon() != null &&
                targetAoi.getPolygon().size() >= 3) {
            return drawPolygonAoi(aMap, targetAoi.getPolygon());
        } else {
            return drawCircleAoi(aMap, new LatLng(targetAoi.getLatitude(), targetAoi.getLongitude()), targetAoi.getArea());
        }
    }

    public static Marker drawAoiPoint(AMap aMap, AoiBean targetAoi, int markerPinRes) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(targetAoi.getLatitude(), targetAoi.getLongitude()));
        markerOptions.draggable(false);
        // The resource is decoded into a new bitmap on each call.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(RBApplication.getInstance().getResources(),
            markerPinRes)));
        markerOptions.setFlat(true);

        return aMap.addMarker(markerOptions);
    }

    public static AoiArea drawCircleAoi(AMap aMap, LatLng center, double area) {
        // The radius comes from area = πr², so the circle covers the given area: an area of 31416
        // gives a radius of about 100.
        double radius = Math.sqrt(area / Math.PI );
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(center);
        circleOptions.radius(radius);
        circleOptions.fillColor(FILL_COLOR);
        circleOptions.strokeColor(STROKE_COLOR);
        circleOptions.strokeWidth(ZERO);
        Circle circle = aMap.addCircle(circleOptions);
        return new RBCircle(circle);
    }

    /**
     * 绘制AOI范围
     */
    public static AoiArea drawPolygonAoi(AMap aMap, List<Double[]> shapeArray) {
        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < shapeArray.size(); i++) {
            // Each element is {longitude, latitude}, swapped into LatLng order.
            polygonOptions.add(new LatLng(shapeArray.get(i)[1], shapeArray.get(i)[0]));  // 点集
        }
        polygonOptions.strokeWidth(ZERO); // 多边形的边框宽度
        polygonOptions.strokeColor(STROKE_COLOR); // 边框颜色
        polygonOptions.fillColor(FILL_COLOR);   // 多边形的填充色
        Polygon polygon = aMap.addPolygon(polygonOptions);

        return new RBPolygon(polygon);
    }

    public static Marker drawPost(AMap aMap, PostLocationBean post, Bitmap bm) {
        MarkerOptions markerOptions = new MarkerOptions();
        // The post location uses the same {longitude, latitude} array order as doubleToLatlng.
        markerOptions.position(MapUtils.doubleToLatlng(post.getLoc()));
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }

    public static Marker drawPost(AMap aMap, LatLng latLng, View bm) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        // fromView turns the View into the marker's bitmap descriptor at this call.
        markerOptions.icon(BitmapDescriptorFactory.fromView(bm));
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }

    public static double getMapScale(AMap mAMap, float dpi) {
        // A missing map yields 0; otherwise the map's scale per pixel is multiplied by the pixel
        // size of one dp and a fixed factor.
        if (mAMap == null) {
            return 0;
        }
        return mAMap.getScalePerPixel() * (SystemUtils.dp2pxFloat(RBApplication.getInstance(), 1) * 62.99212598425196);
    }

    public static int getZeroToCenterInScreen(AMap aMap, com.amap.api.maps.model.LatLng latLng) {
        // Straight-line distance from the map point under the top-left screen pixel to latLng,
        // truncated to whole units.
        return (int) AMapUtils.calculateLineDistance(aMap.getProjection().fromScreenLocation(new Point(0, 0)), latLng);
    }

    public static void resetMapZoom(AMap aMap, AoiBean locationBean, boolean isAnimated) {
        if (aMap == null || locationBean == null) {
            return;
        }
        // The radius is derived from the AOI area as in drawCircleAoi, so that circle ends up
        // spanning the screen width.
        resetMapZoom(aMap, Math.sqrt(locationBean.getArea() / Math.PI),
                new LatLng(locationBean.getLatitude(), locationBean.getLongitude()), isAnimated);
    }

    /**
     * 根据指定的圈半径，重置缩放地图层级
     */
    public static void resetMapZoom(AMap aMap, double innerCircleRadius, LatLng centerLatLng) {
        resetMapZoom(aMap, innerCircleRadius, centerLatLng, false);
    }

    public static void resetMapZoom(AMap aMap, double innerCircleRadius, LatLng centerLatLng, boolean isAnimated) {
        if (aMap == null) {
            return;
        }
        // 让圈的直径占满屏幕宽度所需的每像素比例
        float innerZoom = (float) (innerCircleRadius * 2 / SystemUtils.getScreenWidth());
        CameraPosition cameraPosition = aMap.getCameraPosition();
        float scalePerPixel = aMap.getScalePerPixel();
        float currentZoom = cameraPosition.zoom;
        // Each zoom step halves the scale per pixel, so the target zoom is the current zoom plus
        // log2(current scale / target scale). Example: radius 500 on a 1000 px screen targets 1
        // per pixel; at zoom 14 with scale 4 this gives 14 + 2 = 16.
        innerZoom = (float) (currentZoom + Math.log(scalePerPixel / innerZoom) / Math.log(2));
        // moveCamera jumps straight to the position; animateCamera moves there with an animation.
        if (!isAnimated) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, innerZoom));
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, innerZoom));
        }
    }

    /**
     * Takes a ready zoom level instead of deriving one from a radius.
     */
    public static void resetMapZoomByZoom(AMap aMap, float innerZoom, LatLng centerLatLng, boolean isAnimated) {
        if (aMap == null) {
            return;
        }
        if (!isAnimated) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, innerZoom));
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, innerZoom));
        }
    }

    public static void setLocation(AMap aMap, boolean isTag, long interval, LocationSource locationSource) {
        if (aMap == null) {
            return;
        }
        // Turning off only disables the location layer and leaves the previous style and source in
        // place.
        if (!isTag) {
            aMap.setMyLocationEnabled(false);
            return;
        }

        // A fresh style carrying only the update interval replaces any earlier style before the
        // layer is enabled with the given source.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(interval);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setLocationSource(locationSource);
    }

    public static LatLng convertToLatLng(AMapLocation aMapLocation) {
        return new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
    }
}
