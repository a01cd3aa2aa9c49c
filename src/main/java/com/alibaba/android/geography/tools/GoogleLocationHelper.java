package com.alibaba.android.geography.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.List;

/**
 * Find current location of user according to following priority:
 * 1. Use last known location;
 * 2. Request location updates from the enabled provider
 *
 */
public class GoogleLocationHelper {
    private static final String TAG = "GoogleLocationHelper";
    private LocationManager mLocationManager;
    private String mLocationProvider;
    private GoogleLocationCallback mCallback;
    /**
     * Forwards the first location update to the callback. Disabling a provider is reported as an
     * error; status changes and enabling are only logged.
     */
    private LocationListener mLocationListener = new LocationListener() {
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
            LogUtils.i(TAG, "LocationListener provider disabled: " + provider);
            if (mCallback != null) {
                mCallback.onError(18);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.i(TAG, "LocationListener onLocationChanged: " + location);
            // One fix answers the request, so updates stop before the callback.
            mLocationManager.removeUpdates(this);
            // A null update is reported through onError, not as a location.
            if (location == null) {
                if (mCallback != null) {
                    mCallback.onError(6);
                }

            } else {
                if (mCallback != null) {
                    mCallback.location(location.getLongitude(), location.getLatitude());
                }
            }
        }
    };

    /**
     * Chooses GPS over network from the providers enabled at construction time. If neither is
     * enabled, mLocationProvider stays null until getLocation chooses again.
     */
    public GoogleLocationHelper() {
        mLocationManager = (LocationManager) RBApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        chooseProvider();
    }

    private void chooseProvider() {
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            mLocationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
        }
    }

    public void setCallback(GoogleLocationCallback callback) {
        this.mCallback = callback;
    }

    public void getLocation() {
        // Report an error when neither fine nor coarse location permission is granted
        if (ActivityCompat.checkSelfPermission(RBApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(RBApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (mCallback != null) {
                mCallback.onError(12);
            }
            return;
        }

        if (mLocationProvider == null) {
            chooseProvider();
        }
        if (mLocationProvider == null) {
            if (mCallback != null) {
                mCallback.onError(18);
            }
            return;
        }

        // A cached fix is delivered immediately, however old it is. Live updates are requested
        // only when there is none.
        Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
        LogUtils.i(TAG, "getLocation requesting location from google. last known location = " + location);
        if (location != null) {
            if (mCallback != null) {
                mCallback.location(location.getLongitude(), location.getLatitude());
            }
        } else {
            // Asks for updates at most every 3000 ms and after at least 1 m of movement. The
            // listener removes itself on the first update, so the callback is called once.
            mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1, mLocationListener);
        }
    }

    public interface GoogleLocationCallback {
        /**
         * Longitude comes before latitude, the reverse of LatLng's constructor order.
         */
        void location(double longitude, double latitude);

        void onError(int type);
    }
}
