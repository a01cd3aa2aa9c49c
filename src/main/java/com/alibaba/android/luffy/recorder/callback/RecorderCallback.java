/*
 * Extends CameraOperations with the hooks that a recording host calls during capture. They cover
 * lifecycle (init with a non-null AliyunIRecorder and extra arguments, enable, disable, destroy,
 * destroyOnGL), choosing zoom, frame, preview and picture sizes, touch, gesture and key input, GL
 * texture and frame callbacks, recording progress and results, and activity events such as results
 * and back presses. Getters report the maximum duration, camera ratio and camera type.
 */
package com.alibaba.android.luffy.recorder.callback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.biz.home.camera.CameraOperations;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import java.util.List;
import java.util.SortedSet;

/**
 * 录制时相关操作回调.
 */
public interface RecorderCallback extends CameraOperations {

    void init(@NonNull AliyunIRecorder mAliyunIRecorder, Object... args);

    void destroy();

    void disable();

    void enable();

    void setConnectStatus(boolean isConnected);

    float onChooseZoomFactor();

    /**
     * Picks a camera frame size from the sorted supported sizes, given the chosen record size.
     */
    Size onChooseCameraFrameSize(SortedSet<Size> supportedFrameSizes, Size record);

    Size onChoosePreviewSize(List<Size> supportedPreviewSizes, Size selectedRecordSize);

    Size onChoosePictureSize(List<Size> supportedPictureSizes);

    boolean onDoubleClick(MotionEvent e);

    boolean onTouchOverlay(View v, MotionEvent event);

    boolean onZoomValueChanged(float scaleSize);

    /**
     * Receives a texture id with its size and transform matrix and returns an int texture id.
     */
    int onTextureIdBack(int textureId, int width, int height, float[] matrix);

    void onFrameBack(AliyunImageInfo info, AliyunCameraInfo cameraInfo);

    void onTextureDestroyed();

    void onScaleEnd();

    boolean onSingleClick(float x, float y);

    void onAutoFocus(boolean success);

    void onMaxDuration();

    void onError(int errorCode);

    void onDrawReady();

    void onProgress(long startTime);

    void onFinish(String outputPath);

    void onVideoCompleted(boolean isCompleted, long duration);

    void onPictureCompleted(Bitmap bitmap);

    /**
     * 最大录制时长
     */
    int getMaxDuration();

    int getCameraRatio();

    CameraType getCameraType();

    /**
     * Tells the callback whether the host is currently resumed.
     */
    void setHostResumed(boolean resumed);

    boolean onRecordButtonTouch(MotionEvent event);

    /**
     * 录制按钮是否可见
     */
    void setRecordButtonVisible(boolean visible);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Same arguments as onTextureIdBack, for scaled texture frames.
     */
    int onScaledIdBack(int textureId, int width, int height, float[] matrix);

    void onMeasureEnd(int width,int height);

    boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1);

    boolean onVolumePressEvent(int keyCode);

    void destroyOnGL();

    boolean onBackPressed();

}
