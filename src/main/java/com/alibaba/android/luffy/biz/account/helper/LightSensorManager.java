/*
 * Singleton that listens to the device light sensor and passes each lux reading to one callback.
 * start registers at most once; later start calls do nothing until stop runs. stop drops the
 * callback at once, then unregisters from the sensor service only if start ran.
 */
package com.alibaba.android.luffy.biz.account.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class LightSensorManager {

    private static final String TAG = "LightSensorManager";
    private static LightSensorManager mInstance;
    private SensorManager mSensorManager;
    private OnSensorChangedListener mListener;
    private boolean mHasStarted = false;
    private LightSensorListener mLightSensorListener;

    private LightSensorManager() {

    }

    public static synchronized LightSensorManager getInstance() {
        if (mInstance == null) {
            mInstance = new LightSensorManager();
        }
        return mInstance;
    }

    /**
     * A second start while running keeps the first listener, so switching listeners needs stop
     * first.
     */
    public void start(Context context, OnSensorChangedListener listener) {
        if (!mHasStarted) {
            mListener = listener;
            mHasStarted = true;
            // The application context keeps this process-wide singleton from holding the caller's
            // Activity.
            mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // Without a light sensor no readings arrive, yet the manager still counts as started
            // until stop.
            if (mLightSensor != null) {
                mLightSensorListener = new LightSensorListener();
                mSensorManager.registerListener(mLightSensorListener, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        // The callback is cleared even when not started, so no reading reaches an old listener
        // after stop.
        mListener = null;
        if (!mHasStarted || mSensorManager == null) return;
        mHasStarted = false;
        mSensorManager.unregisterListener(mLightSensorListener);
    }

    public interface OnSensorChangedListener {
        void getCurrentLightLux(float lux);
    }

    private class LightSensorListener implements SensorEventListener {

        private float lux;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For light sensors, values[0] is the ambient light level in lux.
                lux = event.values[0];
                LogUtils.e(TAG, "lux : " + lux);
                if (mListener != null) {
                    mListener.getCurrentLightLux(lux);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }


}
