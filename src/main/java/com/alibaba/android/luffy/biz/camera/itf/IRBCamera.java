package com.alibaba.android.luffy.biz.camera.itf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import androidx.annotation.NonNull;
import android.view.MotionEvent;

import com.alibaba.android.luffy.biz.home.camera.ICamera;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.struct.recorder.CameraType;

/**
 * Contract for a camera view driven by an AliyunIRecorder. It adds GL lifecycle, texture, raw
 * frame, gesture and recording callbacks to ICamera. Each boolean gesture or key method returns
 * true when it consumed the event, so the caller stops passing the event on.
 */
public interface IRBCamera extends ICamera{
    /**
     * init camera with recorder
     * @param recorder
     * @param objects other params
     */
    void init(@NonNull AliyunIRecorder recorder, Object ... objects);

    /**
     * reuse gl view to init
     */
    void enable();

    /**
     * disable this camera view with destroy gl view, must call #destroyOnGL
     */
    void disable();

    /**
     *
     * destroy
     */
    void destroy();

    /**
     * call when gl view destroying
     */
    void destroyOnGL();

    /**
     * when gl draw frame ready, call on draw thread
     */
    void onDrawReady();

    /**
     * do something after texture id back from recorder
     * @param textureId texture id
     * @param width width
     * @param height height
     * @param matrix model matrix data
     * @return renew texture id
     */
    int onTextureIdBack(int textureId, int width, int height, float[] matrix);
    /**
     * do something after scaled texture id back from recorder
     * @param textureId texture id
     * @param width width
     * @param height height
     * @param matrix model matrix data
     * @return scaled renew texture id
     */
    int onScaledIdBack(int textureId, int width, int height, float[] matrix);

    /**
     * do something when camera call callback
     * @param data data
     * @param width width
     * @param height height
     * @param masterInfo camera info
     */
    void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo masterInfo);

    /**
     * @param event motionevent
     * @return has process the event
     */
    boolean onSingleClick(MotionEvent event);

    /**
     * @param event motionevent
     * @return has process the event
     */
    boolean onDoubleClick(MotionEvent event);

    /**
     * @param distance two point distance
     * @return has process the event
     */
    boolean onZoomValueChanged(float distance);

    /**
     * scale gesture end
     */
    void onScaleEnd();

    /**
     *
     * @param event touch event
     * @return has process the event
     */
    boolean onRecordButtonTouch(MotionEvent event);

    /**
     * recording finished
     * @param saved video saved
     * @param duration recording video duration
     */
    void onVideoCompleted(boolean saved, long duration);

    /**
     * Reports a recording error by numeric code.
     */
    void onError(int errorCode);

    /**
     * Receives the output file path when recording finishes.
     */
    void onFinish(String path);

    /**
     * when recording video complete return thumb bitmap
     * @param thumbnail thumb bitmap
     */
    void onPictureCompleted(Bitmap thumbnail);

    /**
     * on recording progress
     * @param duration recording duration
     */
    void onProgress(long duration);

    /**
     * on stopping when reach max duration limit
     */
    void onMaxDuration();

    /**
     *
     * @return current camera ratio
     */
    int getCameraRatio();

    /**
     *
     * @return current camera type
     */
    CameraType getCameraType();

    /**
     * @return this camera view has process the event
     */
    boolean onBackPressed();

    /**
     * @return recording video max duration could use this, value is depend on business
     */
    int getMaxDuration();

    /**
     * Forwarded activity result, with the same arguments as Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Pushes the current connection state into the view.
     */
    void setConnectStatus(boolean connected);

    /**
     * Receives the camera preview width and height once measuring is done. The parameter names
     * carry field-style prefixes but are plain values.
     */
    void onMeasureEnd(int mCameraPreviewWidth, int mCameraPreviewHeight);
}
