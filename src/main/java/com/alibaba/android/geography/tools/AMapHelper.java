/*
 * Draws AOI areas and post or AOI markers on an AMap map, moves its camera, and converts between
 * point types. AOI data arrives as longitude-first arrays. drawAoi turns that data into a polygon
 * or an equal-area circle and returns an AoiArea wrapper, whose setSelected swaps between the two
 * style sets defined here. The colors and stroke width are read from the application's resources
 * when the class first loads, so RBApplication must exist by then. resetMapZoom picks a zoom at
 * which a given radius fills the screen width.
 */
package com.alibaba.android.geography.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.model.AoiArea;
import com.alibaba.android.geography.model.RBCircle;
import com.alibaba.android.geography.model.RBPolygon;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.mobileim.YWChannel;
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
import com.amap.api.services.geocoder.AoiItem;

import java.util.List;

public class AMapHelper {


    // aoi多边形等enclosure的描边颜色
    public static final int POLYGON_STORKE_COLOR = ContextCompat.getColor(RBApplication.getInstance(), R.color.map_polygon_storke_color);
    // aoi多边形等enclosure的填充颜色(非选中状态)
    public static final int POLYGON_FILL_COLOR_UNSELECTED = ContextCompat.getColor(RBApplication.getInstance(), R.color.map_polygon_fill_color);
    // aoi多边形等enclosure的填充颜色(选中状态)
    public static final int POLYGON_FILL_COLOR_SELECTED = ContextCompat.getColor(RBApplication.getInstance(), R.color.transparent);
    // 未选中提供给外部使用的"描边宽度"
    public static final float POLYGON_STORKE_WIDTH_UNSELECTED = 0.0F;
    // 选中提供给外部使用的"描边宽度"
    public static final int POLYGON_STORKE_WIDTH = RBApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.map_polygon_stroke_width);

    /**
     * A null map is ignored. Disabling only switches the my-location layer off and leaves the
     * earlier style and source in place. Enabling applies a fresh style with the interval before
     * turning the layer on, then hands the map its LocationSource.
     */
    public static void setLocation(AMap aMap, boolean enable, long interval, LocationSource locationSource) {
        if (null == aMap) {
            return;
        }
        if (!enable) {
            aMap.setMyLocationEnabled(false);
        } else {
            MyLocationStyle mlocationClientStyle = new MyLocationStyle();
            mlocationClientStyle.interval(interval);//设置定位数据返回的时间间隔
            aMap.setMyLocationStyle(mlocationClientStyle);
            aMap.setMyLocationEnabled(true);
            aMap.setLocationSource(locationSource);
        }
    }

    /**
     * Builds a style without applying it; the caller passes it to the map.
     */
    public static MyLocationStyle createLocationStyle(int locationType, long interval, boolean showMyLocation) {
        MyLocationStyle mlocationClientStyle = new MyLocationStyle();
        mlocationClientStyle.showMyLocation(showMyLocation);
        mlocationClientStyle.myLocationType(locationType);
        mlocationClientStyle.interval(interval);
        return mlocationClientStyle;
    }

    // 返回面积，单位为平方米
    public static float calculateScreenArea(AMap aMap, LatLng centerLatLng, float radius) {
        // Takes the bounds the projection reports for this center and radius, and forms their
        // north-west and south-east corners. AMapUtils.calculateArea then measures the rectangle
        // between those corners.
        LatLngBounds latLngBounds = aMap.getProjection().getMapBounds(centerLatLng, radius);
        LatLng left = new LatLng(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude);
        LatLng bottom = new LatLng(latLngBounds.southwest.latitude, latLngBounds.northeast.longitude);
        float area = AMapUtils.calculateArea(left, bottom);
        LogUtils.i("devlog", "calculateScreenArea " + area);
        return area;
    }

    /**
     * 根据AoiBean在地图放上aoi区域
     * 优先画多边形, 多边形不存在则画圆形
     */
    public static AoiArea drawAoi(AMap aMap, AoiBean bean) {
        // A polygon needs at least three vertices. A null or shorter list falls back to a circle
        // centred on loc with the AOI area.
        if (bean.getPolygon() != null && bean.getPolygon().size() >= 3) {
            return drawPolygonAoi(aMap, bean.getPolygon());
        } else {
            return drawCircleAoi(aMap, bean.getLoc(), bean.getArea());
        }
    }

    public static AoiArea drawCircleAoi(AMap aMap, Double[] loc, double area) {
        // Radius of the circle with the same area: an area of 31416 m² gives sqrt(31416 / π) ≈ 100
        // m. An area of zero gives a zero radius.
        double radius = Math.sqrt(area / Math.PI);
        CircleOptions circleOptions = new CircleOptions();
        // loc is longitude first, so index 1 is the latitude.
        circleOptions.center(new LatLng(loc[1], loc[0]));
        circleOptions.radius(radius); // 单位为米
        // 设置填充颜色(非选中状态)
        circleOptions.fillColor(POLYGON_FILL_COLOR_UNSELECTED);

        circleOptions.strokeColor(POLYGON_STORKE_COLOR);
        // 设置描边宽度(非选中状态)
        circleOptions.strokeWidth(POLYGON_STORKE_WIDTH_UNSELECTED);

        // All options use the unselected style, so the wrapper's flag, which starts false, matches
        // what is drawn.
        Circle circle = aMap.addCircle(circleOptions);
        return new RBCircle(circle);
    }

    /**
     * 绘制多边形
     *
     * @param aMap
     * @param polygon
     * @return
     */
    public static AoiArea drawPolygonAoi(AMap aMap, List<Double[]> polygon) {
        PolygonOptions polygonOptions = new PolygonOptions();
        //增加多边形各个角点的位置
        for (int i = 0; i < polygon.size(); i++) {
            // Each vertex is [longitude, latitude] and is added in list order, so the list must
            // trace the outline.
            polygonOptions.add(new LatLng(polygon.get(i)[1], polygon.get(i)[0]));
        }
        //设置描边宽度(非选中状态)
        polygonOptions.strokeWidth(POLYGON_STORKE_WIDTH_UNSELECTED);
        //设置描边颜色
        polygonOptions.strokeColor(POLYGON_STORKE_COLOR);
        //设置填充颜色(非选中状态)
        polygonOptions.fillColor(POLYGON_FILL_COLOR_UNSELECTED);

        Polygon poly = aMap.addPolygon(polygonOptions);
        return new RBPolygon(poly);
    }

    public static void changeAoiSelectedState(AoiArea aoiArea, boolean state) {

        // The call is skipped when the flag already matches, so no style update reaches the map.
        if (aoiArea.isSelected() != state) {
            aoiArea.setSelected(state);
        }

    }


    /**
     * 获取屏幕左上角点(0,0)到地图中间点的距离
     *
     * @param aMap
     * @param center
     * @return
     */
    public static int getZeroToCenterInScreen(AMap aMap, LatLng center) {
        // Maps screen pixel (0,0) to coordinates and returns the straight-line distance in meters
        // to center, cut to an int.
        LatLng zeroLatLng = aMap.getProjection().fromScreenLocation(new Point(0, 0));
        return (int) AMapUtils.calculateLineDistance(zeroLatLng, center);
    }


    /**
     * 放置一个Post图标方法，BitMap
     *
     * @param aMap
     * @param bean
     * @param icon
     * @return
     */
    public static Marker drawPost(AMap aMap, PostLocationBean bean, Bitmap icon) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(doubleToLatlng(bean.getLoc()));
        markerOptions.draggable(false);
        // The marker is flat, so it lies on the map plane, and it is not draggable.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }


    /**
     * 放置一个Post图标方法，View
     *
     * @param aMap
     * @param bean
     * @param icon
     * @return
     */
    public static Marker drawPost(AMap aMap, PostLocationBean bean, View icon) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(doubleToLatlng(bean.getLoc()));
        markerOptions.draggable(false);
        // Same as the Bitmap overload, but the View is rendered into the icon.
        markerOptions.icon(BitmapDescriptorFactory.fromView(icon));
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }

    /**
     * 放置一个Aoi图标方法，Resouces
     */

    public static Marker drawAoiPoint(AMap aMap, AoiBean bean, int res) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(doubleToLatlng(bean.getLoc()));
        markerOptions.draggable(false);
        // The drawable res is decoded from YWChannel's resources on every call.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(YWChannel.getResources(), res)));
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }


    public static LatLng doubleToLatlng(double[] loc) {
        // Input is [longitude, latitude], so at least two elements are needed.
        return new LatLng(loc[1], loc[0]);
    }

    public static LatLng doubleToLatlng(Double[] loc) {
        return new LatLng(loc[1], loc[0]);
    }

    public static void resetMapZoom(AMap aMap, AoiItem aoiItem, boolean animation) {
        if (null == aMap || null == aoiItem) {
            return;
        }
        // Treats the AOI as a circle of equal area, as drawCircleAoi does, then zooms so that its
        // diameter spans the screen width.
        double radius = Math
                .sqrt(aoiItem.getAoiArea() / Math.PI);
        resetMapZoom(aMap, radius, AMapHelper.convertToLatLng(aoiItem.getAoiCenterPoint()), animation);
    }


    public static void resetMapZoom(AMap aMap, double radius, LatLng center) {
        resetMapZoom(aMap, radius, center, false);
    }

    public static void resetMapZoom(AMap aMap, double radius, LatLng center, boolean animation) {

        if (null == aMap) {
            return;
        }
        double diameter = radius * 2;
        // tempDim is the ground meters per pixel needed for the diameter to fill the screen width.
        float tempDim = (float) (diameter / SystemUtils.getScreenWidth());
        CameraPosition mapCameraPosition = aMap.getCameraPosition();
        float live = mapCameraPosition.zoom;
        float mapScalePerPixel = aMap.getScalePerPixel();
        // The zoom shifts by log2(current / wanted), treating each zoom step as halving meters per
        // pixel. Example: at zoom 15 and 2 m/px, a radius of 540 m on a 1080 px screen wants 1
        // m/px, so the zoom becomes 16.
        live += Math.log(mapScalePerPixel / tempDim) / Math.log(2.0);
        // moveCamera jumps at once, while animateCamera moves to the same target gradually.
        if (!animation) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, live));
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, live));
        }
    }

    /**
     * This and the two converters below keep latitude and longitude and only change type, between
     * the search library's LatLonPoint, location fixes and the map's LatLng.
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static LatLng convertToLatLng(AMapLocation amapLocation) {
        return new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
    }

}
