// Stand-in for the AMap SDK's AMapLocationClient: hands on to Android's LocationManager and
// reports each fix (or a failure code) to the code's AMapLocationListener on the main thread, after
// startLocation has returned (as the SDK answers from its own thread).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static String sApiKey;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private AMapLocation lastLocation;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setApiKey(String apiKey) {
        sApiKey = apiKey;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    /** Reports the last known fix (if any) next on the main thread, then asks for updates unless one fix is wanted. */
    public void startLocation() {
        if (locationManager == null) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location service");
            return;
        }
        try {
            Location known = lastKnown();
            if (known != null) {
                mainHandler.post(() -> report(known));
                if (option.isOnceLocation()) return;
            }
            List<String> providers = locationManager.getProviders(true);
            if (providers.isEmpty()) {
                if (known == null) fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider enabled");
                return;
            }
            started = true;
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
    }

    public void stopLocation() {
        started = false;
        if (locationManager != null) locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /**
     * Coordinates are passed on exactly as Android gives them (WGS-84). The SDK reports fixes
     * inside mainland China in GCJ-02, so its positions there are shifted from these.
     */
    private void report(Location location) {
        AMapLocation result = new AMapLocation(location);
        lastLocation = result;
        if (option.isOnceLocation()) stopLocation();
        for (AMapLocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(result);
    }

    private void fail(int code, String info) {
        AMapLocation result = new AMapLocation(LocationManager.GPS_PROVIDER);
        result.setErrorCode(code);
        result.setErrorInfo(info);
        mainHandler.post(() -> {
            for (AMapLocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(result);
        });
    }
}
