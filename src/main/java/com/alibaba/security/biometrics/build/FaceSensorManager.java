/*
 * Collects motion and light readings for the duration of a face capture. Accelerometer samples go
 * to the callback and to handleAccelerometer, which stores a formatted sample under "gra" in
 * FaceContext's result bundle and updates FaceContext's in-progress flag from the device tilt.
 * Gyroscope samples become a "elapsedMs:x|y|z" string that is sent to CrashReporter at most once
 * per its collect interval, and light samples are stored through FaceContext.setYaw. All three
 * listeners share one dispatch on the event's sensor type, and both the accelerometer and
 * gyroscope paths share CrashReporter's last-collect time for throttling.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.alibaba.security.biometrics.log.LogUtil;

import java.math.BigDecimal;

/**
 * Feeds accelerometer, gyroscope and light readings into FaceContext and CrashReporter while a
 * face capture runs. Call init once and release at the end. Release cannot be undone because it
 * nulls the listeners.
 */
public class FaceSensorManager {

    /**
     * Used only in init, to reach the application's SensorManager.
     */
    private Activity activity;

    /**
     * Receives every accelerometer event before local handling; a null callback is skipped.
     */
    private FaceLivenessService callback;

    private SensorManager sensorManager;

    private Sensor accelerometer;

    private Sensor gyroscope;

    private Sensor light;

    /**
     * Set at construction; every formatted sample starts with the milliseconds elapsed since this
     * moment.
     */
    private long startTime;

    /**
     * Latest gyroscope sample, overwritten on each event and reported only when the throttle
     * allows.
     */
    private String gyroData;

    /**
     * Starts true, and init forces it back to true when the accelerometer cannot be registered;
     * otherwise only handleAccelerometer changes it.
     */
    private boolean upright = true;

    public FaceSensorManager(Activity activity, FaceLivenessService callback) {
        this.activity = activity;
        this.callback = callback;
        startTime = System.currentTimeMillis();
    }

    /**
     * Values strictly inside plus or minus 0.00005 print as "0"; others are rounded to two
     * decimals half-up, e.g. 1.234f gives "1.23" and 0.004f gives "0.0".
     */
    private String formatSensorValue(float sensorValue) {
        String sensorValueText;
        try {
            if (sensorValue < 0.00005 && sensorValue > -0.00005) {
                sensorValueText = "0";
            } else {
                sensorValueText = Float.toString(new BigDecimal(sensorValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            }
        } catch (Throwable t) {
            // NaN or infinite values make the BigDecimal constructor throw, so the raw Float text
            // such as "NaN" is used instead.
            sensorValueText = "" + sensorValue;
        }
        return sensorValueText;
    }

    /**
     * Registered for the accelerometer, yet it dispatches on the event's own sensor type like the
     * other two listeners; it alone wraps the dispatch in a try/catch that reports to
     * CrashReporter.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                if (sensorEvent == null || sensorEvent.sensor == null) {
                    return;
                }
                // Game rotation vector events are dropped before any other handling.
                if (sensorEvent.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                    return;
                }
                // The callback sees the raw event first, then the sample is formatted and judged
                // for tilt.
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    if (callback != null) {
                        callback.onSensorChanged(sensorEvent);
                    }
                    handleAccelerometer(sensorEvent);
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];
                    // Elapsed time since construction; 1500 ms after start with x=0.1, y=0, z=-0.2
                    // the sample reads "1500:0.1|0|-0.2".
                    long interval = System.currentTimeMillis() - startTime;
                    gyroData = interval + ":" + formatSensorValue(x) + "|" + formatSensorValue(y) + "|" + formatSensorValue(z);
                    long time = System.currentTimeMillis();
                    // Reports only when the collect interval is positive and at least that many ms
                    // have passed since the shared last-collect time; with interval 1000 and last
                    // 5000, an event at 5800 is skipped and one at 6000 is sent and moves last to
                    // 6000.
                    if (CrashReporter.getInstance().getCollectInterval() > 0
                            && time - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance().getCollectInterval()) {
                        CrashReporter.getInstance().setLastCollectTime(time);
                        Bundle bundle = new Bundle();
                        bundle.putString("gyro_data", gyroData);
                        CrashReporter.getInstance().reportEvent("11001", bundle);
                    }
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {

                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
                        || sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {

                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
                    // The light reading values[0] is handed to FaceContext through setYaw.
                    FaceContext.getInstance().setYaw(sensorEvent.values[0]);
                }
            } catch (Throwable e) {
                CrashReporter.getInstance().reportError(e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };


    /**
     * Registered for the gyroscope with the same dispatch as accelerometerListener, but without
     * the surrounding try/catch.
     */
    private SensorEventListener gyroListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent == null || sensorEvent.sensor == null) {
                return;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                return;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (callback != null) {
                    callback.onSensorChanged(sensorEvent);
                }
                handleAccelerometer(sensorEvent);
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                long interval = System.currentTimeMillis() - startTime;
                gyroData = interval + ":" + formatSensorValue(x) + "|" + formatSensorValue(y) + "|" + formatSensorValue(z);
                long time = System.currentTimeMillis();
                if (CrashReporter.getInstance().getCollectInterval() > 0
                        && time - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance().getCollectInterval()) {
                    CrashReporter.getInstance().setLastCollectTime(time);
                    Bundle bundle = new Bundle();
                    bundle.putString("gyro_data", gyroData);
                    CrashReporter.getInstance().reportEvent("11001", bundle);
                }
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
                    || sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
                FaceContext.getInstance().setYaw(sensorEvent.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Registered for the light sensor with the same dispatch again, also without a try/catch.
     */
    private SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent == null || sensorEvent.sensor == null) {
                return;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                return;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (callback != null) {
                    callback.onSensorChanged(sensorEvent);
                }
                handleAccelerometer(sensorEvent);
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                long interval = System.currentTimeMillis() - startTime;
                gyroData = interval + ":" + formatSensorValue(x) + "|" + formatSensorValue(y) + "|" + formatSensorValue(z);
                long time = System.currentTimeMillis();
                if (CrashReporter.getInstance().getCollectInterval() > 0
                        && time - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance().getCollectInterval()) {
                    CrashReporter.getInstance().setLastCollectTime(time);
                    Bundle bundle = new Bundle();
                    bundle.putString("gyro_data", gyroData);
                    CrashReporter.getInstance().reportEvent("11001", bundle);
                }
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
                    || sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
                FaceContext.getInstance().setYaw(sensorEvent.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Called for each accelerometer event; the "gra" entry in the result bundle is replaced every
     * time, so it holds only the newest sample.
     */
    private void handleAccelerometer(SensorEvent sensorEvent) {
        try {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            long interval = System.currentTimeMillis() - startTime;
            String accData = interval +
                    ":" + formatSensorValue(x) + "|" +
                    formatSensorValue(y) + "|" +
                    formatSensorValue(z);
            FaceContext.getInstance().getResultBundle().putString("gra", accData);
            // Two angles are taken from the y/z and y/x axis pairs, and both must fall inside the
            // band that isUprightAngle accepts.
            double angleInYOZ = AngleCalculator.calculateAngle(y, z);
            double angleInXOY = AngleCalculator.calculateAngle(y, x);
            if (isUprightAngle(angleInYOZ) && isUprightAngle(angleInXOY)) {
                upright = true;
            } else {
                upright = false;
            }
            // FaceContext receives the flag on every event, not only when it changes.
            FaceContext.getInstance().setInProgress(upright);
            long time = System.currentTimeMillis();
            // Same throttle as the gyroscope path and the same shared last-collect time, so
            // whichever path fires first after the interval sends the report.
            if (CrashReporter.getInstance().getCollectInterval() > 0
                    && time - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance().getCollectInterval()) {
                CrashReporter.getInstance().setLastCollectTime(time);
                Bundle bundle = new Bundle();
                bundle.putString("acc_data", accData);
                CrashReporter.getInstance().reportEvent("11001", bundle);
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
        }
    }

    /**
     * Accepts the open ranges (325, 360) and (0, 35): 10 and 340 pass, while 0, 35, 180 and 325
     * all fail.
     */
    private boolean isUprightAngle(double angle) {
        return (angle < 360 && angle > 325) || (angle < 35 && angle > 0);
    }

    /**
     * Looks up the default accelerometer, gyroscope and light sensors and registers one listener
     * for each, the accelerometer at the faster game rate and the others at the normal rate; any
     * exception is logged and stops the remaining registrations.
     */
    public void init() {
        LogUtil.debug(TAG, "[init] start" + " ...");
        try {
            sensorManager = (SensorManager) activity.getApplication().getSystemService(
                    Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }
            // 注册相关监听器
            if (!sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
                LogUtil.debug(TAG, " ... Sensor.TYPE_ACCELEROMETER register failed");
                // When registration fails, for example on a device with no accelerometer, the flag
                // is pushed as true so FaceContext is not left without a tilt state.
                upright = true;
                FaceContext.getInstance().setInProgress(upright);
            }
            // Gyroscope and light failures are only logged; capture continues without those
            // readings.
            if (!sensorManager.registerListener(gyroListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL)) {
                LogUtil.debug(TAG, "... Sensor.TYPE_GYROSCOPE register failed");
            }
            if (!sensorManager.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL)) {
                LogUtil.debug(TAG, "... Sensor.TYPE_LIGHT register failed");
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            e.printStackTrace();
        }
        LogUtil.debug(TAG, "[init] ... end");
    }

    /**
     * Unregisters each listener and then, in finally, nulls the manager and listeners even if
     * unregistering threw; a second call finds sensorManager null and does nothing.
     */
    public void release() {
        LogUtil.debug(TAG, "[unRegisterFaceSensorListener] start" + " ...");
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(accelerometerListener);
                sensorManager.unregisterListener(gyroListener);
                sensorManager.unregisterListener(lightListener);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            e.printStackTrace();
        } finally {
            sensorManager = null;
            accelerometerListener = null;
            gyroListener = null;
            lightListener = null;
        }
        LogUtil.debug(TAG, "[unRegisterFaceSensorListener]" + " ... end");
    }

    private static String TAG = "FaceSensorManager";

}
