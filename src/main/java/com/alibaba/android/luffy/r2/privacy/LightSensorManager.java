/*
 * Wraps the platform light sensor in a singleton that forwards each lux reading to a single
 * listener. start registers a sensor listener at normal delay, using the SensorManager from the
 * application context. Further starts are ignored until stop unregisters the listener and clears
 * the callback.
 */
package com.alibaba.android.luffy.r2.privacy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class LightSensorManager {
    private static final String TAG = "LightSensorManager";
    private static LightSensorManager instance;
    private SensorManager sensorManager;
    private LightSensorListener sensorListener;
    private LightLuxListener luxListener;
    private boolean isRegistered = false;

    private LightSensorManager() {

    }

    public static synchronized LightSensorManager getInstance() {
        if (instance == null) {
            instance = new LightSensorManager();
        }
        return instance;
    }

    public void start(Context context, LightLuxListener listener) {
        // While registered, a second start keeps the first callback, and the new listener is never
        // used.
        if (isRegistered) {
            return;
        }
        luxListener = listener;
        // The flag is set even when the device has no light sensor, so such a start still blocks
        // later starts until stop is called.
        isRegistered = true;
        sensorManager =
                (SensorManager) context.getApplicationContext()
                        .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null != sensor) {
            sensorListener = new LightSensorListener();
            sensorManager.registerListener(sensorListener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        // Clearing luxListener first means that any reading arriving before unregistration is
        // dropped.
        luxListener = null;
        if (isRegistered && sensorManager != null) {
            isRegistered = false;
            sensorManager.unregisterListener(sensorListener);
        }

    }

    public interface LightLuxListener {
        void getCurrentLightLux(float lux);
    }

    private class LightSensorListener implements SensorEventListener {
        private float lux;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For a light sensor, values[0] holds the ambient illuminance in lux.
                lux = event.values[0];
                LogUtils.i(TAG, "lux : " + lux);
                if (luxListener != null) {
                    luxListener.getCurrentLightLux(lux);
                }
            }
        }
    }
}
