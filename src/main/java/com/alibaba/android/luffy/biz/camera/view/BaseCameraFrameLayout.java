/*
 * Gives camera views a FrameLayout base that implements every method declared directly in
 * IRBCamera with an empty body or a neutral value, so a subclass overrides only the hooks it
 * needs. Every boolean hook returns false, reporting the event as not handled; every int-returning
 * method returns 0; getCameraType returns null. The three constructors chain down to the
 * three-argument one, which passes straight to FrameLayout.
 */
package com.alibaba.android.luffy.biz.camera.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.android.luffy.biz.camera.itf.IRBCamera;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.struct.recorder.CameraType;

public abstract class BaseCameraFrameLayout extends FrameLayout implements IRBCamera {
    public BaseCameraFrameLayout(@NonNull Context context) {
        // Code-only creation goes through the attrs constructor with null and then on to a default
        // style attribute of 0.
        this(context, null);
    }

    public BaseCameraFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCameraFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(@NonNull AliyunIRecorder recorder, Object... objects) {

    }

    @Override
    public void enable() {

    }

    @Override
    public void disable() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void destroyOnGL() {

    }

    @Override
    public void onDrawReady() {

    }

    @Override
    public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
        // The incoming texture id is not passed through; callers get 0 unless a subclass overrides
        // this.
        return 0;
    }

    @Override
    public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
        return 0;
    }

    @Override
    public void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo masterInfo) {

    }

    @Override
    public boolean onSingleClick(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleClick(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float distance) {
        return false;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean onRecordButtonTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onVideoCompleted(boolean saved, long duration) {

    }

    @Override
    public void onPictureCompleted(Bitmap thumbnail) {

    }

    @Override
    public void onProgress(long duration) {

    }

    @Override
    public void onMaxDuration() {

    }

    @Override
    public int getCameraRatio() {
        // 0 is the same value as CameraConstant.RATIO_3_4.
        return 0;
    }

    @Override
    public CameraType getCameraType() {
        // Callers must handle null here unless a subclass supplies a CameraType.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getMaxDuration() {
        // A maximum of 0 comes back unless a subclass supplies the business-specific limit.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setConnectStatus(boolean connected) {

    }

    @Override
    public void onMeasureEnd(int mCameraPreviewWidth, int mCameraPreviewHeight) {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onFinish(String path) {

    }
}
