/*
 * Flags device shaking from sensor readings. Samples arriving less than 70 ms apart are dropped.
 * Each kept sample compares its change since the previous kept sample against a speed threshold
 * and reports the result to an optional listener.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** 根据传感器数值变化速度判断设备是否晃动 */
public class ShakeDetector implements SensorEventListener {
    private Context context;
    // 判定为晃动的速度阈值
    private int threshold = 1000;
    private long lastTimeMillis;
    private boolean shaking;
    private float lastX;
    private float lastY;
    private float lastZ;
    private ShakeListener listener;

    public interface ShakeListener {
        void onShakeChanged(boolean isShake);
    }

    public ShakeDetector(Context context) {
        this.context = context;
    }

    public boolean isShaking() {
        return shaking;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        long currentTimeMillis = System.currentTimeMillis();
        // On the first event lastTimeMillis is 0, so the interval spans the whole epoch time and
        // the computed speed is near zero.
        long timeInterval = currentTimeMillis - lastTimeMillis;
        if (timeInterval < 70) { // 两次采样至少间隔70毫秒
            return;
        }
        lastTimeMillis = currentTimeMillis;
        // x y z 反映方向的数值
        float x = sensorEvent.values[SensorManager.DATA_X];
        float y = sensorEvent.values[SensorManager.DATA_Y];
        float z = sensorEvent.values[SensorManager.DATA_Z];
        // 左右方向变化幅度
        float differenceX = x - lastX;
        // 上下方向变化幅度
        float differenceY = y - lastY;
        // 前后方向变化幅度
        float differenceZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        double sqrt = Math.sqrt((differenceX * differenceX + differenceY * differenceY + differenceZ * differenceZ));
        // currentTimeMillis - lastTimeMillis相差的毫秒值
        double speed = sqrt / timeInterval * 10000;
        shaking = false;
        if (speed >= threshold) {
            shaking = true;
        }
        // The listener is called after every kept sample, even when the state has not changed.
        if (listener != null) {
            listener.onShakeChanged(shaking);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
