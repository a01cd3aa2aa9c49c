/*
 * Listens to the device accelerometer, gyroscope and light sensor and turns their readings into
 * shared detection state. init looks up the SensorManager through the LivenessDetectService's
 * context and registers one listener per sensor; release unregisters them and drops the
 * references. Accelerometer events go to the service, into FaceContext's result bundle as an
 * "elapsed-ms:x|y|z" string, and into a portrait flag passed to FaceContext.setInProgress.
 * Gyroscope events update gyroData, and light events go to FaceContext.setYaw. The accelerometer
 * and gyroscope paths share CrashReporter's last-collect time, so a sample from either one
 * restarts the wait for both.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.alibaba.security.biometrics.log.LogUtil;

import java.math.BigDecimal;

/**
 * 传感器服务
 */
class FaceSensorService {

    private SensorManager sensorManager;
    private Sensor accelerometer;// 加速度传感器 加速传感器包括手机三个轴方向的加速度（X，Y，Z轴）
    private Sensor gyroscope;// 陀螺仪传感器(Gyroscope) 陀螺仪传感器功能确定的是手机的旋转角速度、旋转轴方向以及偏向角度，即来确定手机的倾斜角度等相对运动数据
    private Sensor lightSensor;// 光线传感器
    /**
     * Starts true and stays true if the accelerometer can't be registered; otherwise each
     * accelerometer event recomputes it.
     */
    private boolean portrait;// 是否为竖屏

    /**
     * Latest gyroscope reading, in the same elapsed-ms:x|y|z form as the accelerometer string; it
     * is replaced on every gyroscope event.
     */
    private String gyroData;// 陀螺仪下发数据
    /**
     * Zero point for the elapsed-millisecond prefix on every reading string. It is set when the
     * object is constructed, not when init runs.
     */
    private long startTime;// 传感器开始工作时间
    /**
     * Supplies the Context for the SensorManager lookup and receives every accelerometer event
     * before it is handled here.
     */
    private LivenessDetectService listener;

    public FaceSensorService(LivenessDetectService service) {
    	this.portrait = true;
        this.listener = service;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * 格式传感器值
     */
    private String formatSensorValue(float value) {
        // Values within ±0.00005 of zero print as "0". Others round half-up to two decimals, so
        // 9.8066 becomes "9.81" and -1.235 becomes "-1.24". If BigDecimal rejects the value, as it
        // does for NaN or infinity, the catch falls back to the raw float text.
        try {
            if (value < 0.00005 && value > -0.00005) {
                return "0";
            } else {
                BigDecimal bigDecimal = new BigDecimal(value);
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                return Float.toString(bigDecimal.floatValue());
            }
        } catch (Throwable t) {
            return value + "";
        }
    }

    /**
     * 处理加速度数据
     */
    private void handleAccelerometer(SensorEvent event) {
        try {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // For example, 1523 ms after construction with x=0.12, y=9.81 and z=0.3, this gives
            // "1523:0.12|9.81|0.3".
            String acceleration_event = (System.currentTimeMillis() - startTime) + ":" + formatSensorValue(x) + "|"
                    + formatSensorValue(y) + "|" + formatSensorValue(z);

            // Overwrites "gra" each time, so the result bundle only ever holds the latest
            // accelerometer reading.
            FaceContext.getInstance().getResultBundle().putString("gra", acceleration_event);

            // Portrait requires both angles, computed from the (y, z) and (y, x) pairs, to fall
            // inside the ranges accepted by isPortraitAngle.
            double zx = AngleCalculator.calculateAngle(y, z);
            double yx = AngleCalculator.calculateAngle(y, x);
            if (isPortraitAngle(zx) && isPortraitAngle(yx)) {
                portrait = true;
            }else{
                portrait = false;
            }
            // Pushed on every event, not only when the flag changes.
            FaceContext.getInstance().setInProgress(portrait);

            // 检测是否为采集日志的时间点
            long currentTime = System.currentTimeMillis();
            // Sampling is off when the interval is 0 or less. Otherwise a sample is sent once at
            // least the interval in ms has passed since the last sample from either sensor path.
            if (CrashReporter.getInstance().getCollectInterval() > 0
                    && currentTime - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance()
                    .getCollectInterval()) {
                // The time is stamped before reporting, so the wait restarts from this event.
                CrashReporter.getInstance().setLastCollectTime(currentTime);
                Bundle bundle = new Bundle();
                bundle.putString("acc_data", acceleration_event);
                CrashReporter.getInstance().reportEvent("11001", bundle);
            }
        } catch (Throwable t) {
            // Any failure, such as a values array shorter than three, is sent to CrashReporter
            // instead of escaping the sensor callback.
            CrashReporter.getInstance().reportError(t);
        }
    }

    /**
     * 是否为竖屏
     */
    private boolean isPortraitAngle(double a) {

        // Both ranges are open, (325, 360) and (0, 35): 10 and 330 count as portrait, while
        // exactly 0, 35 and 325 do not.
        return (a < 360 && a > 325) || (a < 35 && a > 0);
    }

    /**
     * 初始化传感器
     */
    public void init() {
        LogUtil.debug("FaceSensorService", "[init] start ...");

        try {
            sensorManager = (SensorManager) listener.getContext().getSystemService(Context.SENSOR_SERVICE);// 获取传感器服务
            if (sensorManager != null) {
            	
            	// 加速度传感器 也可以使用Sensor.TYPE_ALL获取所有的传感器信息
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // 陀螺仪传感器(Gyroscope)
                gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                // 光线传感器
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }
            // 注册事件监听器。 
            // 注册accelerometer加速度传感器
            if (!sensorManager.registerListener(accelerometerListener, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME)) {
                // registerListener returns false when the sensor can't be registered, for example
                // when the device has no accelerometer and the sensor is null.
                LogUtil.debug("FaceSensorService", " ... Sensor.TYPE_ACCELEROMETER register failed");
                // 默认为竖屏，加速度传感器注册失败，重设为默认值
                portrait = true;
                // Without accelerometer events nothing else sets the portrait flag, so the default
                // is pushed to FaceContext once here.
                FaceContext.getInstance().setInProgress(portrait);
            }

            // 注册gyroscope陀螺仪传感器
            if (!sensorManager.registerListener(gyroscopeListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL)) {
                // The gyroscope and light sensors are optional: a failed registration is only
                // logged and init carries on.
                LogUtil.debug("FaceSensorService", "... Sensor.TYPE_GYROSCOPE register failed");
            }

            // 注册lightSensor光线传感器
            if (!sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                LogUtil.debug("FaceSensorService", "... Sensor.TYPE_LIGHT register failed");
            }
        } catch (Throwable t) {
            // Any throwable from the lookup or from a registration lands here and is logged;
            // registrations after the failing step are not attempted.
            LogUtil.error("FaceSensorService", t);
            t.printStackTrace();
        }

        LogUtil.debug("FaceSensorService", "[init] ... end");
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtil.debug("FaceSensorService", "[unRegisterFaceSensorListener] start ...");

        try {
            // 解除监听器注册
            if (sensorManager != null) {
                sensorManager.unregisterListener(accelerometerListener);
                sensorManager.unregisterListener(gyroscopeListener);
                sensorManager.unregisterListener(lightListener);
            }
        } catch (Throwable t) {
            LogUtil.error("FaceSensorService", t);
            t.printStackTrace();
        } finally {
            // Runs even when unregistering throws; afterwards the manager field and all three
            // listener fields are null.
            sensorManager = null;
            accelerometerListener = null;
            gyroscopeListener = null;
            lightListener = null;
        }

        LogUtil.debug("FaceSensorService", "[unRegisterFaceSensorListener] ... end");
    }

    /**
     * AccelerometerListener 加速度传感器监听器
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        // Accuracy changes are ignored; only the values are used.
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * 当传感器的值发生变化时调用该方法 。（传感器变化频率通过sensorManager的registerListener方法中的最后一个参数控制。）
         */
        public void onSensorChanged(SensorEvent event) {
            try {
                // Null events and null sensors are dropped, as are the raw sensor type numbers 15,
                // 10, 16, 11 and 9. Types that match no branch also do nothing.
                if (event == null || event.sensor == null || event.sensor.getType() == 15) {
                    return;
                } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // 设置accelerometer加速度传感器
                    if (listener != null) {
                        // The service sees the raw event first; the string, bundle and portrait
                        // updates follow in handleAccelerometer.
                        listener.onSensorChanged(event);
                    }
                    handleAccelerometer(event);
                } else if (event.sensor.getType() == 10) {
                    return;
                } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    // 构造 时间:x|y|z
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    String gyro_event = (System.currentTimeMillis() - startTime) + ":" + formatSensorValue(x) + "|"
                            + formatSensorValue(y) + "|" + formatSensorValue(z);
                    // Unlike the accelerometer string, the gyroscope string is only kept in
                    // gyroData and is not put in the result bundle.
                    gyroData = gyro_event;
                    // 检测是否为采集日志的时间点
                    long currentTime = System.currentTimeMillis();
                    // Same throttle as the accelerometer path, sharing its last-collect time; the
                    // sample is keyed "gyro_data" instead of "acc_data".
                    if (CrashReporter.getInstance().getCollectInterval() > 0
                            && currentTime - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance()
                            .getCollectInterval()) {
                        CrashReporter.getInstance().setLastCollectTime(currentTime);
                        Bundle bundle = new Bundle();
                        bundle.putString("gyro_data", gyro_event);
                        CrashReporter.getInstance().reportEvent("11001", bundle);
                    }
                } else if (event.sensor.getType() == 16) {
                    return;
                } else if (event.sensor.getType() == 11) {
                    return;
                } else if (event.sensor.getType() == 9) {
                    return;
                } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                	// 获取当前光照强度
                    float yaw = event.values[0];
                    FaceContext.getInstance().setYaw(yaw);
                }
            } catch (Throwable t) {
                // Errors here go to CrashReporter; only this listener wraps its dispatch in a try
                // block.
                CrashReporter.getInstance().reportError(t);
            }
        }
    };

    /**
     * GyroscopeListener 陀螺仪传感器(Gyroscope)传感器监听器
     */
    private SensorEventListener gyroscopeListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * 当传感器的值发生变化时调用该方法 。（传感器变化频率通过sensorManager的registerListener方法中的最后一个参数控制。）
         */
        public void onSensorChanged(SensorEvent event) {
            // init registers this listener only for the gyroscope, so its gyroscope branch is the
            // one reached. It uses the same dispatch as the accelerometer listener but has no try
            // block of its own.
            if (event == null || event.sensor == null || event.sensor.getType() == 15) {
                return;
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 设置accelerometer加速度传感器
                if (listener != null) {
                    listener.onSensorChanged(event);
                }
                handleAccelerometer(event);
            } else if (event.sensor.getType() == 10) {
                return;
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // 构造 时间:x|y|z
                String gyro_event = (System.currentTimeMillis() - startTime) + ":" + formatSensorValue(x) + "|"
                        + formatSensorValue(y) + "|" + formatSensorValue(z);
                gyroData = gyro_event;
                // 检测是否为采集日志的时间点
                long currentTime = System.currentTimeMillis();
                if (CrashReporter.getInstance().getCollectInterval() > 0
                        && currentTime - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance()
                        .getCollectInterval()) {
                    CrashReporter.getInstance().setLastCollectTime(currentTime);
                    Bundle bundle = new Bundle();
                    bundle.putString("gyro_data", gyro_event);
                    CrashReporter.getInstance().reportEvent("11001", bundle);
                }
            } else if (event.sensor.getType() == 16) {
                return;
            } else if (event.sensor.getType() == 11) {
                return;
            } else if (event.sensor.getType() == 9) {
                return;
            } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            	// 获取当前光照强度
                float yaw = event.values[0];
                FaceContext.getInstance().setYaw(yaw);
            }
        }
    };

    /**
     * LightListener 光线传感器监听器
     */
    private SensorEventListener lightListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            // init registers this listener only for the light sensor, so the light branch at the
            // end handles its events. The other branches mirror the accelerometer listener,
            // without its try block.
            if (event == null || event.sensor == null || event.sensor.getType() == 15) {
                return;
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 设置加速度传感器
                if (listener != null) {
                    listener.onSensorChanged(event);
                }
                handleAccelerometer(event);
            } else if (event.sensor.getType() == 10) {
                return;
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // 构造 时间:x|y|z
                String gyro_event = (System.currentTimeMillis() - startTime) + ":" + formatSensorValue(x) + "|"
                        + formatSensorValue(y) + "|" + formatSensorValue(z);
                gyroData = gyro_event;
                // 检测是否为采集日志的时间点
                long currentTime = System.currentTimeMillis();
                if (CrashReporter.getInstance().getCollectInterval() > 0
                        && currentTime - CrashReporter.getInstance().getLastCollectTime() >= CrashReporter.getInstance()
                        .getCollectInterval()) {
                    CrashReporter.getInstance().setLastCollectTime(currentTime);
                    Bundle bundle = new Bundle();
                    bundle.putString("gyro_data", gyro_event);
                    CrashReporter.getInstance().reportEvent("11001", bundle);
                }
            } else if (event.sensor.getType() == 16) {
                return;
            } else if (event.sensor.getType() == 11) {
                return;
            } else if (event.sensor.getType() == 9) {
                return;
            } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            	// 获取当前光照强度
                float yaw = event.values[0];
                // Each light event overwrites the value passed to FaceContext.setYaw, so
                // FaceContext holds only the latest reading.
                FaceContext.getInstance().setYaw(yaw);
            }
        }
    };
}
