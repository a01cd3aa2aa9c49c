/*
 * Turns raw accelerometer samples into a movement state and reports it to one listener on every
 * sample. start() resets the state and registers an internal SensorEventListener, and stop()
 * unregisters it; the hasStarted flag makes repeated calls to either a no-op. Each sample is
 * compared with the previous one kept in mX, mY and mZ. A large change sets the move state, and
 * after a move the device must stay quiet for longer than DELAY_DURATION before it is reported
 * static.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.Calendar;

/**
 * 正常状态包含两种状态，静止（Static）和预静止（PreStatic）
 */
public class Accelerometer {

    public static final String TAG = Accelerometer.class.getSimpleName();
    public static final int STATUS_NONE = 0; // 默认状态
    public static final int STATUS_STATIC = 1; // 静止
    public static final int STATUS_PRESTATIC = 2; // 预静止
    public static final int STATUS_MOVE = 3; // 移动
    public static final int DELAY_DURATION = 500; // 判定为静止所需的持续时间（毫秒）

    private SensorManager sensorManager; // 重力感应器管理器
    private Sensor mSensor; // 重力感应
    private Calendar mCalendar; // 时间

    private int mX; // x轴方向的重力加速度
    private int mY; // y轴方向的重力加速度
    private int mZ; // z轴方向的重力加速度
    private long lastStaticStamp = 0; // 开始静止的时间戳
    /**
     * Written by the sensor callback and by resetParam(); STATUS_NONE means no previous sample
     * exists to compare against.
     */
    private int STATUE = STATUS_NONE; // 状态
    private AccelerometerListener mListener; // 加速度传感器的事件监听器对象
    private boolean hasStarted = false;

    public interface AccelerometerListener {
        public void onAccelerometer(int status);
    }

    private SensorEventListener accListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null) {
                return;
            }
            LogUtils.d(TAG, "status = " + STATUE);
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                int x = (int) event.values[0];
                int y = (int) event.values[1];
                int z = (int) event.values[2];
                mCalendar = Calendar.getInstance();
                long stamp = mCalendar.getTimeInMillis();

                if (STATUE != STATUS_NONE) {
                    int px = Math.abs(mX - x);
                    int py = Math.abs(mY - y);
                    int pz = Math.abs(mZ - z);
                    // Readings are truncated to whole numbers, so each axis difference is an
                    // integer. For example, previous (0,9,0) and current (1,9,1) give sqrt(1+0+1)
                    // ≈ 1.414, which is above 1.4, so the state becomes move. A change of 1 on a
                    // single axis gives 1.0 and counts as still.
                    double pp = Math.sqrt(px * px + py * py + pz * pz);
                    if (pp > 1.4D) {
                        //上升或下降的时候
                        STATUE = STATUS_MOVE;
                    } else {
                        // 如果从上升或下降变成不动的时候，记录当前时间
                        if (STATUE == STATUS_MOVE) {
                            STATUE = STATUS_PRESTATIC;
                            lastStaticStamp = stamp;
                        }
                        // 如果保持的时间超过规定时间，即认为静止。
                        if (stamp - lastStaticStamp > DELAY_DURATION) {
                            // The comparison is strict, so a quiet period of exactly 500 ms still
                            // leaves the state pre-static; once static, it stays static while
                            // samples stay quiet.
                            STATUE = STATUS_STATIC;
                        }
                    }
                } else {
                    // The first sample after a reset has nothing to compare with, so it only
                    // starts the quiet timer and stores the reading for the next comparison.
                    lastStaticStamp = stamp;
                    STATUE = STATUS_PRESTATIC;
                }

                // 将本次方向记录下来，用于下次比较
                mX = x;
                mY = y;
                mZ = z;

                if (mListener != null) {
                    mListener.onAccelerometer(STATUE);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE); // 获得重力感应器管理器
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * 设置加速度传感器的事件监听器对象
     *
     * @param listener
     */
    public void setListener(AccelerometerListener listener) {
        mListener = listener;
    }

    /**
     * 重置参数，用于下一次的重力感应计算
     */
    public void resetParam() {
        STATUE = STATUS_NONE;
        mX = 0;
        mY = 0;
        mZ = 0;
    }

    public void start() {
        if (hasStarted) {
            return;
        }
        resetParam();
        hasStarted = true;
        sensorManager.registerListener(accListener, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        if (!hasStarted) {
            return;
        }
        hasStarted = false;
        sensorManager.unregisterListener(accListener, mSensor);
    }
}
