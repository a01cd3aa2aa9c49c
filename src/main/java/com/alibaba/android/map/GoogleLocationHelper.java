/*
 * Gets a single location fix from Android's LocationManager and reports it through
 * LocationCallback. The constructor picks the network provider if it is enabled, or else GPS.
 * getLocation checks for fine or coarse permission and a provider, then registers locationListener
 * only when no request is already running, as tracked by the locating flag. The first
 * onLocationChanged unregisters, clears the flag and sends longitude and latitude with the latest
 * requestId. Failures go to onError with numeric codes, so setCallback must be called first for
 * any outcome to be seen.
 */
package com.alibaba.android.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLocationHelper {
    private static final String TAG = "GoogleLocationHelper";
    private LocationManager locationManager;
    private String provider;

    /**
     * True from registration until stopLocation, so extra getLocation calls do not register a
     * second time.
     */
    private AtomicBoolean locating = new AtomicBoolean(false);

    private LocationCallback callback;
    /**
     * Overwritten by every getLocation call, even while a fix is pending, so the result carries
     * the latest id.
     */
    private int requestId;

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public GoogleLocationHelper() {
        try {
            locationManager = (LocationManager) RBApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed; if neither is enabled, or the lookup throws,
            // provider stays null and getLocation reports error 8.
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GoogleLocationHelper " + e.toString());
        }
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.i(TAG, "LocationListener status changed, provider: " + provider + ", status = " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.i(TAG, "LocationListener provider enabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Reports error 18; the request itself stays registered.
            LogUtils.i(TAG, "LocationListener provider disabled: " + provider);
            if (callback != null) {
                callback.onError(18, provider + " disabled");
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.i(TAG, "LocationListener onLocationChanged: " + location);
            // Unregistering before delivery makes this a one-shot fix and lets a new getLocation
            // register again.
            stopLocation();
            if (location == null) {
                if (callback != null) {
                    callback.onError(6, "unknown");
                }
            } else {
                if (callback != null) {
                    callback.location(requestId, location.getLongitude(), location.getLatitude());
                }
            }
        }
    };

    public void getLocation(int requestId) {
        if (locationManager != null && (ContextCompat.checkSelfPermission(RBApplication.getInstance(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
         || ContextCompat.checkSelfPermission(RBApplication.getInstance(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )) {
            this.requestId = requestId;
            // requestId is stored even when no provider exists and the call fails at once.
            if (provider == null) {
                if (callback != null) {
                    callback.onError(8, "unknown");
                }
                return;
            }
            // 单次定位
            if (!locating.getAndSet(true)) {
                locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
            }
        } else {
            if (callback != null) {
                callback.onError(12, "no permissionF");
            }
        }
    }

    public boolean isLocating() {
        return locating.get();
    }

    public interface LocationCallback {

        /**
         * Longitude comes before latitude.
         */
        void location(int requestId, double longitude, double latitude);


        void onError(int errorCode, String message);
    }

    /**
     * Can be called whether or not a fix is pending; it always clears the flag.
     */
    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locating.set(false);
    }
}
