/*
 * Passes camera, rendering, beauty, sticker and picture calls from the recording screen to one
 * EffectCameraProcessor that the constructor creates. All effect state lives in that processor;
 * the facade holds only the reference and the disabled flag. Most methods check the flag first
 * and, when it is set, skip the processor and return a neutral value: the incoming texture id for
 * texture hooks, false, 0 or null for queries, and nothing for commands. The two
 * picture-processing methods, hasSticker, dumpTexture and setFpsMonitorListener do not check the
 * flag and call the processor directly.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.biz.camera.view.EffectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.bean.StickerConfig;
import com.alibaba.android.luffy.biz.effectcamera.listener.DetectResultListener;
import com.alibaba.android.luffy.biz.effectcamera.listener.StickerRecordCallback;
import com.alibaba.android.luffy.biz.effectcamera.listener.FodderCallback;
import com.alibaba.android.luffy.biz.effectcamera.listener.PictureCallback;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import java.util.concurrent.atomic.AtomicBoolean;

public class EffectCameraFacade {
    /**
     * Target of every forwarded call; set only in the constructor.
     */
    private EffectCameraProcessor controller;
    /**
     * Starts false and no shown method sets it, so with this code every guarded call reaches the
     * processor.
     */
    private boolean disabled = false;

    public EffectCameraFacade(Activity activity, AliyunIRecorder mRecorder, SurfaceView mSurfaceView,
                              CameraAccelerometer mCameraAccelerometer) {
        // isTs is a local constant false, so the branch below always runs and controller is never
        // left null after construction.
        boolean isTs = false;
        if (!isTs) {
            controller = new EffectCameraProcessor(activity, mRecorder, mSurfaceView, mCameraAccelerometer);
        }
    }

    /**
     * The AtomicBoolean is passed to the processor as is.
     */
    public void setIsRecording(AtomicBoolean mIsRecording) {
        if (disabled) return;
        controller.setIsRecording(mIsRecording);
    }

    public void cancelAIDetect() {
        if (disabled) return;
        controller.cancelAIDetect();
    }

    /**
     * This method and setIsRecommendDetect are the only synchronized methods, so they lock on this
     * facade and run one at a time; the other methods take no lock here.
     */
    public synchronized void setCanAIRecommend(boolean canAIRecommend) {
        if (disabled) return;
        controller.setCanAIRecommend(canAIRecommend);
    }

    public synchronized void setIsRecommendDetect(boolean isRecommendDetect) {
        if (disabled) return;
        controller.setIsRecommendDetect(isRecommendDetect);
    }

    public void objectAdjustSurface(int surfaceWidth, int surfaceHeight) {
        if (disabled) return;
        controller.objectAdjustSurface(surfaceWidth, surfaceHeight);
    }

    public boolean hasFaceWhenRecording() {
        if (disabled) return false;
        return controller.hasFaceWhenRecording();
    }

    public void setHasFaceWhenRecording(boolean hasFaceWhenRecording) {
        if (disabled) return;
        controller.setHasFaceWhenRecording(hasFaceWhenRecording);
    }

    public void resetFunction(final boolean needsReRendering) {
        if (disabled) return;
        controller.resetAliMediaFunction(needsReRendering);
    }

    /**
     * When disabled, the input textureId is returned unchanged, so the preview shows the frame
     * without effects; otherwise the processor's returned id replaces it.
     */
    public int onTextureIdBack(int textureId, int width, int height, float[] mtx) {
        if (disabled) return textureId;
        return controller.onTextureIdBack(textureId, width, height, mtx);
    }

    /**
     * Same pass-through rule as onTextureIdBack, but for the scaled texture path.
     */
    public int onScaledIdBack(int textureId, int width, int height, float[] mtx) {
        if (disabled) return textureId;
        return controller.onScaledIdBack(textureId, width, height, mtx);
    }


    public void onFrameBack(AliyunImageInfo srcData, AliyunCameraInfo cameraInfo) {
        if (disabled) return;
        controller.onFrameBack(srcData, cameraInfo);
    }

    public void updateSkinParams(float progress, int progressIndex) {
        if (disabled) return;
        controller.updateSkinParams(progress, progressIndex);
    }

    public void updateBeautyParams(float progress, int progressIndex) {
        if (disabled) return;
        controller.updateBeautyParams(progress, progressIndex);
    }

    public void updateMakeupParam(MakeupItemBean makeupItemBean, float progress) {
        if (disabled) return;
        controller.updateMakeupParam(makeupItemBean, progress);
    }

    public void onStickerEffectClosed() {
        if (disabled) return;
        controller.onStickerEffectClosed();
    }

    /**
     * No disabled check: the recorder, bitmap, sizes, cut type and action index go to the
     * processor, which reports the result through the callback.
     */
    public void processPictureOnGL(AliyunIRecorder recorder, Bitmap srcData, boolean isRGBAData, int rotation,
                                   CameraType currentCameraType, int targetWidth, int targetHeight, int cutType, int actionIndex, PictureCallback callback) {
        controller.processPictureOnGL(recorder, srcData, isRGBAData, rotation, currentCameraType, targetWidth, targetHeight, cutType, actionIndex, callback);
    }

    /**
     * No disabled check. It calls the processor's processTextureRotationByTakePhoto and passes the
     * arguments in their order: sizes, then rotation.
     */
    public void processPictureByTakePhoto(AliyunIRecorder recorder, Bitmap srcData, int targetWidth, int targetHeight, int rotation, int actionIndex, PictureCallback callback) {
        controller.processTextureRotationByTakePhoto(recorder, srcData, targetWidth, targetHeight, rotation, actionIndex, callback);
    }

    public void preTakePicture() {
        if (disabled) return;
        controller.preTakePicture();
    }

    public void init(Activity mActivity, @NonNull FodderCallback mFodderCallback,
                     CameraPreview.PreviewListener previewListener, @NonNull StickerRecordCallback filterCallback, @NonNull DetectResultListener mDetectResultListener) {
        if (disabled) return;
        controller.init(mActivity, mFodderCallback, previewListener, filterCallback, mDetectResultListener);
    }

    public void onDestroyOnGLEnv() {
        if (disabled) return;
        controller.onDestroyOnGLEnv();
    }

    /**
     * Returning false when disabled leaves the touch event unconsumed, so the view's other
     * handlers can still receive it.
     */
    public boolean onTouchOverlay(View v, MotionEvent event) {
        if (disabled) return false;
        return controller.onTouchOverlay(v, event);
    }

    public void setFilterProgress(float progress) {
        if (disabled) return;
        controller.setFilterProgress(progress);
    }

    public void setMakeupProgress(float progress) {
        if (disabled) return;
        controller.setMakeupProgress(progress);
    }

    public void onFodderItemSelected(FodderItemBean data) {
        if (disabled) return;
        controller.onFodderItemSelected(data);
    }

    public void setFilterStyle(FilterItemRemoteBean filterItem) {
        if (disabled) return;
        controller.setFilterStyle(filterItem);
    }

    public boolean getStickerState() {
        if (disabled) return false;
        return controller.getStickerState();
    }

    public boolean isEnableObject() {
        if (disabled) return false;
        return controller.isEnableObject();
    }

    /**
     * True if either a sticker is active or object mode is enabled. There is no disabled guard, so
     * it queries the processor even when getStickerState and isEnableObject would each return
     * false.
     */
    public boolean hasSticker() {
        return controller.getStickerState() || controller.isEnableObject();
    }

    /**
     * Returns 0 on both paths and never asks the processor.
     */
    public long getTriggerAction() {
        if (disabled) return 0;

        return 0;
    }

    /**
     * Returns null when disabled, so callers must handle null even if the processor never returns
     * it.
     */
    public FodderItemBean getFodderItemBean() {
        if (disabled) return null;

        return controller.getFodderItemBean();
    }

    public StickerConfig getStickerConfig() {
        if (disabled) return null;

        return controller.getStickerConfig();
    }

    public void setIsTakePictureWithSticker(boolean b) {
        if (disabled) return;

        controller.setIsTakePictureWithSticker(b);
    }

    public void setEnableFaceShape(boolean enableFaceShape) {
        if (disabled) return;

        controller.setEnableFaceShape(enableFaceShape);
    }

    public void onDestroy() {
        if (disabled) return;

        controller.onDestroy();
    }

    public boolean needGenerateGif() {
        if (disabled) return false;

        return controller.needGenerateGif();
    }

    public void resetFpsCalParams() {
        if (disabled) return;

        controller.resetFpsCalParams();
    }

    /**
     * No disabled check: the listener goes straight to the processor.
     */
    public void dumpTexture(EffectCameraProcessor.TextureDumpListener textureDumpListener) {
        controller.dumpTexture(textureDumpListener);
    }

    /**
     * No disabled check, so the FPS listener is registered even when other calls are skipped.
     */
    public void setFpsMonitorListener(EffectFrameLayout.FpsMonitorListener fpsMonitorListener) {
        controller.setFpsMonitorListener(fpsMonitorListener);
    }

    public void setFilterAIDetectStatus(boolean openAIDetect) {
        if (disabled) return;
        controller.setFilterAIDetectStatus(openAIDetect);
    }

    /**
     * Returns 0 when disabled. For callers, that is the same value the processor might return for
     * a real type.
     */
    public int getStickerType() {
        if (disabled) return 0;
        return controller.getStickerType();
    }

    public void closeCamera() {
        if (disabled) {
            return;
        }
        controller.closeCamera();
    }

    /**
     * Returns false when disabled, the same as when the processor reports no face.
     */
    public boolean hasFace() {
        if (disabled) {
            return false;
        }
        return controller.hasFace();
    }

    public void setNeedSynchronized(boolean needSynchronized) {
        if (disabled) {
            return;
        }
        controller.setNeedSynchronized(needSynchronized);
    }
}
