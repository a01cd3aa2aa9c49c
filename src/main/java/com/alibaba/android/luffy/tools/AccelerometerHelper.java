/*
 * Turns accelerometer readings into a small motion state machine and reports state changes to one
 * listener. start() resets the state and registers sensorListener at normal delay, and stop()
 * unregisters it. Each event truncates the three axis values to ints, compares them with the
 * previous reading, and moves status between idle, start, shaking and still. status is static, so
 * every instance reads and writes the same value, and getStatus() reports it without needing an
 * instance.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.Calendar;

public class AccelerometerHelper {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_STILL = 1;
    public static final int STATUS_START = 2;
    public static final int STATUS_SHAKING = 3;
    public static final int SHAKE_TIMEOUT_MS = 500;
    public final String TAG = "Accelerometer";
    /**
     * Only resetParam() sets this back to idle, and the first event after that always moves it to
     * start.
     */
    private static int status = STATUS_IDLE;
    /**
     * Time of the last move into start; the still check measures the calm period from here.
     */
    private long lastTriggerTime = 0;

    private SensorManager sensorManager;
    private boolean started = false;
    private int lastX, lastY, lastZ;
    private Calendar calendar;

    private OnAccelerometerListener listener;

    public AccelerometerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static int getStatus() {
        return status;
    }

    public void resetParam() {
        status = STATUS_IDLE;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setListener(OnAccelerometerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        LogUtils.e(TAG, " start this = " + this);
        // Resetting makes the first reading after a restart only a baseline, so it can never count
        // as a shake.
        resetParam();
        started = true;
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        if (!started) {
            return;
        }
        LogUtils.e(TAG, " stop this = " + this);
        started = false;
        sensorManager.unregisterListener(sensorListener);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null) {
                return;
            }
            LogUtils.d(TAG, "status = " + status);
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                int x = (int) event.values[0];
                int y = (int) event.values[1];
                int z = (int) event.values[2];
                calendar = Calendar.getInstance();
                long currentMill = calendar.getTimeInMillis();
                int oldStatus = status;
                if (status != STATUS_IDLE) {
                    // Deltas come from truncated ints, so the magnitude is the root of a sum of
                    // integer squares: a change of (1,1,0) gives about 1.414 and counts as
                    // shaking, while (1,0,0) gives 1 and does not.
                    int deltaX = Math.abs(lastX - x);
                    int deltaY = Math.abs(lastY - y);
                    int deltaZ = Math.abs(lastZ - z);
                    if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) > 1.4) {
                        status = STATUS_SHAKING;
                    } else {
                        // Calm after shaking returns to start and restarts the timer, so the check
                        // below cannot fire on the same event; still is reached only when a later
                        // calm reading arrives more than SHAKE_TIMEOUT_MS after the last move into
                        // start.
                        if (status == STATUS_SHAKING) {
                            status = STATUS_START;
                            lastTriggerTime = currentMill;
                        }
                        if (currentMill - lastTriggerTime > SHAKE_TIMEOUT_MS) {
                            status = STATUS_STILL;
                        }
                    }
                } else {
                    lastTriggerTime = currentMill;
                    status = STATUS_START;
                }
                // The baseline moves on every event, so each delta compares consecutive readings.
                lastX = x;
                lastY = y;
                lastZ = z;
                // Only transitions are reported, with the new status; repeated readings in the
                // same state send nothing.
                if (listener != null && oldStatus != status) {
                    listener.onAccelerometer(status);
                }
            }
        }
    };


    public interface OnAccelerometerListener {
        void onAccelerometer(int type);
    }
}
