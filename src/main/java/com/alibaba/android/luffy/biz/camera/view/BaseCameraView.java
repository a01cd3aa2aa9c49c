/*
 * Supplies a FrameLayout base for camera overlay views that implements every RecorderCallback
 * method with an empty body or a default return value, so a subclass overrides only the callbacks
 * it reacts to. The only real state is the enabled flag, which enable() and disable() switch and
 * log. Nothing in this class reads that flag, so each subclass decides what being disabled means.
 * Every query method returns zero, false or null until a subclass overrides it.
 */
package com.alibaba.android.luffy.biz.camera.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.luffy.recorder.callback.RecorderCallback;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

public abstract class BaseCameraView extends FrameLayout implements RecorderCallback {

    /**
     * Starts false, so a newly built view counts as disabled until enable() is called. It is
     * protected so subclasses can check it in their own handlers.
     */
    protected boolean enabled = false;

    @Override
    public void destroyOnGL() {

    }

    @Override
    public void init(@NonNull AliyunIRecorder recorder, Object... objects) {

    }

    @Override
    public void setConnectStatus(boolean isConnect) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onFrameBack(AliyunImageInfo aliyunImageInfo, AliyunCameraInfo aliyunCameraInfo) {

    }

    @Override
    public void onPictureCompleted(Bitmap bmp) {

    }

    @Override
    public void onVideoCompleted(boolean needConvertVideo, long recordTime) {

    }

    @Override
    public void onProgress(long overTime) {

    }

    @Override
    public void onFinish(String outputPath) {

    }

    @Override
    public void onMaxDuration() {

    }

    @Override
    public void onDrawReady() {

    }

    /**
     * Logs this view's toString so entries from several camera views can be told apart, then
     * clears the flag.
     */
    @Override
    public void disable() {
        LogUtils.i("Base", "disable " + this);
        enabled = false;
    }

    @Override
    public void enable() {
        LogUtils.i("Base", "enable " + this);
        enabled = true;
    }

    /**
     * Each boolean hook below returns false by default; a subclass that handles the event
     * overrides it and returns its own result.
     */
    @Override
    public boolean onTouchOverlay(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleClick(float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleClick(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float zoom) {
        return false;
    }

    @Override
    public float onChooseZoomFactor() {
        return 0;
    }

    @Override
    public boolean onVolumePressEvent(int keyCode) {
        return false;
    }

    @Override
    public boolean onRecordButtonTouch(MotionEvent event) {
        return false;
    }

    /**
     * Returns null until a subclass supplies its camera type, so a caller of the base
     * implementation gets no type.
     */
    @Override
    public CameraType getCameraType() {
        return null;
    }

    @Override
    public void setRecordButtonVisible(boolean visible) {

    }

    @Override
    public void setHostResumed(boolean isOnResume) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onMeasureEnd(int width, int height) {

    }

    @Override
    public int getMaxDuration() {
        return 0;
    }

    @Override
    public int getCameraRatio() {
        return 0;
    }

    /**
     * Both texture hooks ignore all of their arguments, including originalTextureId, and return 0
     * unless a subclass overrides them.
     */
    @Override
    public int onTextureIdBack(int originalTextureId,
                               int textureWidth,
                               int textureHeight,
                               float[] matrix) {
        return 0;
    }

    @Override
    public int onScaledIdBack(int originalTextureId,
                              int textureWidth,
                              int textureHeight,
                              float[] matrix) {
        return 0;
    }

    @Override
    public void onScaleEnd() {

    }

    /**
     * The one- and two-argument constructors chain down to the three-argument one with null
     * attributes and a default style attribute of 0, so only that constructor reaches FrameLayout.
     */
    public BaseCameraView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCameraView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
