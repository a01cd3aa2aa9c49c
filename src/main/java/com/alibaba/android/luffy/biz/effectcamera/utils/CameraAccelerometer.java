/*
 * Tracks device orientation and movement for the camera by registering one SensorEventListener for
 * three sensors in start() and removing it in stop(). Accelerometer events sort gravity into one
 * of four orientations. That orientation is kept in a static field shared by all instances and
 * read through the static getters, and the listener is told whenever it changes. Magnetic-field
 * and linear-acceleration events each run a detect-then-settle cycle: a large change is followed
 * by at least one second of calm, and then onRotationChanged fires.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CameraAccelerometer {

    /**
     * Static guard: only the first instance ever built seeds currentAngle, so later instances keep
     * whatever orientation was already detected.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private RotationListener rotationListener;
    /**
     * Static and shared by every instance and by getDirection and isLandscape; it stays null until
     * the first constructor runs, so the static getters need an instance to have been built first.
     */
    private static CLOCKWISE_ANGLE currentAngle;
    private SensorManager sensorManager = null;
    private boolean started = false;
    /**
     * Starts at -1, which no orientation value equals, so the first accelerometer event always
     * differs and always notifies the listener.
     */
    private int direction = -1;

    /**
     * Baseline magnetic reading that later readings are compared against. It starts at zero and is
     * replaced only when a settle completes.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * Magnetic reading and time captured when a large jump starts a settle; later readings must
     * stay close to this point.
     */
    private float stopX = 0;
    private float stopY = 0;
    private float stopZ = 0;
    private long stopStartTime = 0;
    private boolean stopping = false;

    /**
     * Running movement totals built from linear acceleration. They only grow until a completed
     * settle resets them to zero.
     */
    private double moveDistanceX;
    private double moveDistanceY;
    private double moveDistanceZ;
    private long lastMoveTime = 0;
    private boolean moveRecommended = false;
    private long moveRecommendTime = 0;

    public CameraAccelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (!initialized.getAndSet(true)) {
            currentAngle = CLOCKWISE_ANGLE.Deg90;
        }
    }

    /**
     * Returns the 0–3 index of the current orientation, not an angle.
     */
    public static int getDirection(){
        return currentAngle.getValue();
    }

    /**
     * True for Deg0 and Deg180, the two cases where gravity lies mostly along the x axis.
     */
    public static boolean isLandscape(){
        if (currentAngle.getValue() == CLOCKWISE_ANGLE.Deg0.getValue() || currentAngle.getValue() == CLOCKWISE_ANGLE.Deg180.getValue()){
            return true ;
        }
        return false ;
    }

    public interface RotationListener {
        void onSensorChanged(int direction);
        void onRotationChanged();
    }

    /**
     * The number each constant stores is an index from 0 to 3, not a count of degrees; getValue
     * returns that index.
     */
    public enum CLOCKWISE_ANGLE {
        Deg0(0),
        Deg90(1),
        Deg180(2),
        Deg270(3);
        private int degrees = 0;

        CLOCKWISE_ANGLE(int degrees) {
            this.degrees = degrees;
        }

        public int getValue() {
            return degrees;
        }
    }

    public void setRBSensorEventListener(RotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    /**
     * Calling it twice has no extra effect. It resets lastMoveTime so the first movement interval
     * is measured from this start and not from an earlier session.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        lastMoveTime = System.currentTimeMillis();
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * One unregister call removes all three sensors. Settle state and movement totals are kept, so
     * they carry over into the next start().
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        sensorManager.unregisterListener(sensorListener);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
          if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
              int tempDir = direction;
              float x = sensorEvent.values[0];
              float y = sensorEvent.values[1];
              float z = sensorEvent.values[2];
              LogUtils.i("accelerometer", " x = "+x+" y = "+y+" z = "+z);
              // Readings of 3.0 m/s² or less on both x and y, as when the phone lies nearly flat,
              // leave the previous orientation unchanged. Example: x=8.5, y=2.0 gives |x|>|y| and
              // x>0, so Deg0; x=1, y=-9.5 gives Deg270.
              if (Math.abs(x) > 3.0f || Math.abs(y) > 3.0f) {
                  if (Math.abs(x) > Math.abs(y)) {
                      if (x > 0) {
                          currentAngle = CLOCKWISE_ANGLE.Deg0;
                          LogUtils.i("ROTATION", "CLOCKWISE_ANGLE: Deg0");
                      } else {
                          currentAngle = CLOCKWISE_ANGLE.Deg180;
                          LogUtils.i("ROTATION", "CLOCKWISE_ANGLE: Deg180");
                      }
                  } else {
                      if (y > 0) {
                          currentAngle = CLOCKWISE_ANGLE.Deg90;
                          LogUtils.i("ROTATION", "CLOCKWISE_ANGLE: Deg90");
                      } else {
                          currentAngle = CLOCKWISE_ANGLE.Deg270;
                          LogUtils.i("ROTATION", "CLOCKWISE_ANGLE: Deg270");
                      }
                  }
              }
              direction = currentAngle.getValue();
              // Notifies only when the orientation index actually changes, not on every event.
              if (tempDir != direction && rotationListener != null){
                  rotationListener.onSensorChanged(direction);
              }
          }else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
              if (stopping){
                  float x = Math.abs(sensorEvent.values[0] - stopX) ;
                  float y = Math.abs(sensorEvent.values[1] - stopY);
                  float z = Math.abs(sensorEvent.values[2] - stopZ);
                  LogUtils.i("magnetic", " stopX = "+x+" stopY = "+y+" stopZ = "+z);
                  // The phone counts as still while every axis stays within 5 of the reference.
                  // Integer division turns the elapsed time into whole seconds, so at least 1000
                  // ms must pass before the settle completes.
                  if (Float.compare(x, 5.0f) <= 0 && Float.compare(y, 5.0f) <= 0 && Float.compare(z, 5.0f) <= 0){
                      long stopTime = (System.currentTimeMillis() - stopStartTime)/1000;
                      LogUtils.i("magnetic", " stopTime = "+stopTime);
                      if (stopTime >= 1){
                          // The settled reading becomes the new baseline, so the next settle needs
                          // another 25-unit jump away from this point.
                          lastX = sensorEvent.values[0];
                          lastY = sensorEvent.values[1];
                          lastZ = sensorEvent.values[2];
                          if (rotationListener != null){
                              rotationListener.onRotationChanged();
                          }
                          stopping = false;
                      }
                  }else {
                      // Drifting beyond 5 abandons the settle, but the baseline is not moved, so
                      // the next event compares against the old baseline again.
                      stopping = false;
                      stopStartTime = System.currentTimeMillis();
                  }
              }else {
                  float dx = Math.abs(sensorEvent.values[0] - lastX);
                  float dy = Math.abs(sensorEvent.values[1] - lastY);
                  float dz = Math.abs(sensorEvent.values[2] - lastZ);
                  // A change of 25 or more on any axis starts a settle. Example: with a baseline
                  // of (0,0,0), a reading of (30,-10,5) gives dx=30, which starts it.
                  if (Float.compare(dx, 25.0f) >= 0 || Float.compare(dy, 25.0f) >= 0 || Float.compare(dz, 25.0f) >= 0){
                      stopping = true;
                      stopStartTime = System.currentTimeMillis();
                      stopX = sensorEvent.values[0];
                      stopY = sensorEvent.values[1];
                      stopZ = sensorEvent.values[2];
                      LogUtils.i("magnetic", " dx = "+dx+" dy = "+dy+" dz = "+dz+" stopStartTime = "+stopStartTime);
                  }
              }
          }else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION){
              float x = sensorEvent.values[0];
              float y = sensorEvent.values[1];
              float z = sensorEvent.values[2];
              LogUtils.i("linear", " x = "+x+" y  = "+y+" z = "+z);
              // A sum of absolute components of 0.5 or less counts as still. Example: (0.2, 0.1,
              // 0.1) sums to 0.4.
              if (Float.compare(Math.abs(x) + Math.abs(y)+Math.abs(z), 0.5f) <= 0){
                  if (moveRecommended){
                      // moveRecommendTime is refreshed on every moving event, so this measures
                      // time since the last movement; a full second of calm is needed before the
                      // callback fires.
                      long stopTime = (System.currentTimeMillis() - moveRecommendTime)/1000;
                      LogUtils.i("linear", " mIsMoveRecommend = "+moveRecommended+" stopTime  = "+stopTime);
                      if (stopTime >= 1){
                          moveDistanceX = 0;
                          moveDistanceY = 0;
                          moveDistanceZ = 0;
                          if (rotationListener != null){
                              rotationListener.onRotationChanged();
                          }
                          moveRecommended = false;
                          lastMoveTime = System.currentTimeMillis();
                      }
                  }
              }else {
                  long now = System.currentTimeMillis();
                  // Interval in seconds since the previous moving event. Example: 200 ms later
                  // with (2, 0, 1) gives interval 0.2 and dx, dy, dz of 0.4, 0 and 0.2. Then X
                  // grows by 0.4, Y by 0.2, and Z by √(0.16+0.04) ≈ 0.447.
                  float interval = (float)(now - lastMoveTime) / 1000;
                  lastMoveTime = now;
                  float dx = x * interval;
                  float dy = y * interval;
                  float dz = z * interval;

                  // Each total adds the length of one pair of components: X uses x and y, Y uses y
                  // and z, Z uses x and z.
                  moveDistanceX += Math.sqrt(dx*dx + dy*dy);
                  moveDistanceY += Math.sqrt(dy*dy + dz*dz);
                  moveDistanceZ += Math.sqrt(dx*dx + dz*dz);
                  LogUtils.i("linear", " moveX = "+moveDistanceX+" moveY  = "+moveDistanceY+" moveZ = "+moveDistanceZ);
                  // The totals never shrink before a reset, so once any of them reaches 1, every
                  // later moving event keeps moveRecommended true and restamps its time.
                  if (Double.compare(moveDistanceX, 1) < 0 && Double.compare(moveDistanceY, 1) < 0 && Double.compare(moveDistanceZ, 1) < 0){
                      moveRecommended = false;
                  }else {
                      moveRecommended = true;
                      moveRecommendTime = System.currentTimeMillis();
                  }
              }
          }
        }

        // Accuracy changes are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    } ;
}
