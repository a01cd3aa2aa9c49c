/*
 * Opens an installed map app with a route to a destination coordinate by firing an ACTION_VIEW
 * intent whose URI uses that app's own scheme. Each navigate method returns true only when
 * startActivity returns normally; any exception, such as no app handling the intent, is logged and
 * yields false. The Baidu path first shifts the coordinate in place with gaodeLatLngToBaiduLL
 * before building its URI.
 */
package com.alibaba.android.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.taobao.qui.R;

public class MapNavigationUtil {

    public static final String TAG = "MapNavigationUtil";

    /**
     * 地址跳转到高德地图
     */

    public static boolean navigateWithGaoDe(Context context, double lat, double lng, String address) {
        // Stays false unless every step up to startActivity succeeds, so the caller can fall back
        // to another app.
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Restricting the package means only the AMap app can receive this intent.
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The address is URI-encoded so spaces, ampersands or non-ASCII text cannot split the
            // query; the coordinates are appended in Double's default text form.
            String stringBuilder = "androidamap://route?sourceApplication=" + context.getString(R.string.app_name) +
                "&sname=" +
                "我的位置" +
                "&dlat=" +
                lat +
                "&dlon=" +
                lng +
                "&dname=" +
                Uri.encode(address) +
                "&dev=" +
                0 +
                "&m=0&t=0";
            Uri uri = Uri.parse(stringBuilder);
            intent.setData(uri);
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "open gaode error: " + e);
        }
        return isSuccess;
    }

    /**
     * 地址跳转到腾讯地图
     */

    public static boolean navigateWithTencentMap(Context context, double lat, double lng, String address) {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // No package is set here, so any app handling the qqmap scheme may open it; tocoord is
            // written latitude first.
            intent.setData(Uri.parse(
                "qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=0,0&to=" + Uri.encode(address) +
                    "&tocoord=" + lat + "," + lng + "&policy=1&referer=myapp"));
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "open tencent map error: " + e);
        }
        return isSuccess;

    }

    /**
     * 地址跳转到百度地图
     */

    public static boolean navigateWithBaiduMap(Context context, double lat, double lng, String address) {
        boolean isSuccess = false;
        try {
            double[] latLng = {lat, lng};
            // Converts the pair in place, so latLng[0] and latLng[1] hold the shifted latitude and
            // longitude used below.
            gaodeLatLngToBaiduLL(latLng);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                "baidumap://map/direction?origin=我的位置&" +
                    "destination=name:" + Uri.encode(address) + "|" +
                    "latlng:" + latLng[0] + "," + latLng[1] +
                    "&mode=driving&" +
                    "sy=3&index=0&target=1"));

            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "open baidu map error: " + e);
        }
        return isSuccess;
    }

    /**
     * 地址跳转到谷歌地图
     */

    public static boolean navigateWithGoogle(Context context, double lat, double lng) {
        boolean isSuccess = false;
        try {
            // Only coordinates are sent; this target takes no address.
            String uriString = "google.navigation:q=" + lat + "," + lng + "&mode=w";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "open google map error: " + e);
        }
        return isSuccess;
    }

    // 将高德地图经纬度转换为百度地图经纬度
    public static void gaodeLatLngToBaiduLL(double[] latLngPoints) {
        //latLngPoints[0]为纬度,latLngPoints[1]为经度
        double xPi = Math.PI * 3000.0 / 180.0;
        // Works in polar form: z is the distance from the origin and theta the angle, each nudged
        // by a small sine or cosine term before converting back and adding fixed offsets. Example:
        // (0, 0) gives z 0 and theta 0.000003, so the array becomes latitude 0.006, longitude
        // 0.0065.
        double x = latLngPoints[1], y = latLngPoints[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        latLngPoints[0] = z * Math.sin(theta) + 0.006;
        latLngPoints[1] = z * Math.cos(theta) + 0.0065;
    }
}
