// Stand-in for the indoor-location (Wi-Fi scene) SDK's client. The SDK recognises the shop or
// building the device is in from a remote positioning service, which cannot be had: listeners are
// kept but never called, and scene recognition reports that it did not start.
package com.melvarex.x.collect;

import android.content.Context;

public class SWLocationClient {
    private static final SWLocationClient INSTANCE = new SWLocationClient();

    private Context context;
    private LocationListener locationListener;
    private CycleLocationListener cycleLocationListener;

    public static void initialization(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static SWLocationClient getInstance() {
        return INSTANCE;
    }

    public void registerLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    public void unregisterLocationListener() {
        locationListener = null;
    }

    public void registerCycleLocationListener(CycleLocationListener listener) {
        cycleLocationListener = listener;
    }

    public void unregisterCycleLocationListener() {
        cycleLocationListener = null;
    }

    /**
     * False: no recognition was started.
     */
    public boolean sceneRecognizeUI(String extend) {
        return false;
    }
}
