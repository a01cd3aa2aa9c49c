/*
 * Holds the mutable state of one face liveness session in a lazily created static instance: stage
 * and step counters, action count, timing, scores, the detector object, result objects and three
 * Bundles. Callers share it through getInstance, and release drops it so the next getInstance
 * starts from field defaults; neither uses any locking. reset(boolean) returns the per-attempt
 * fields to their start values, optionally keeping the action strategy, while most other members
 * are plain accessors.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.security.biometrics.face.auth.result.ActionResult;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 上下文
 *
 */
public class FaceContext {

    private static final String TAG = "FaceContext";

    private static FaceContext cachedContext;

    public static FaceContext getInstance() {
        if (cachedContext == null) {
            cachedContext = new FaceContext();
        }
        return cachedContext;
    }

    /**
     * Only the static reference is cleared; objects already holding the old context keep using it,
     * and the next getInstance builds a new one with default field values.
     */
    public static void release() {
        cachedContext = null;
    }

    /** 当前检查阶段 */
    private int stage = 0;

    /** 当前活体检测个数 */
    private int actionCount = 0;

    /** 当前是否处于检测中 */
    private boolean inProgress = false;

    /** 是否暂停 */
    private boolean paused = false;

    /** 当前阶段，当前第几个动作 */
    private int step = 0;

    private int frameIndex = 0;

    /** 人脸个数 */
    private int faceCount = 0;

    /** 当前检测状态 */
    private int status = 0;

    /** 检测时间片 */
    private int timeStep = 0;

    /** 检测开始时间 */
    private long startTime = 0;

    /** 当前检测得分 */
    private float currentScore = -1;

    /** 当前角度 */
    private float yaw = -1;

    /** 上次检测时间 */
    private long lastActionTime = 0L;

    /** 瞬时值 */
    private float currentValue = 0;

    /** 上一个瞬时值 */
    private float previousValue = 0;

    /** 当前时间戳 */
    private long timestamp = -1;

    /** 动作指令结果 */
    private ActionResult actionResult;

    /** 动作指令状态 */
    private ActionState actionState = new ActionState();

    /** 状态码 */
    private int resultCode = 0;

    /** 上一次状态码 */
    private int lastResultCode = 0;

    // 检测SDK---------------------------------------------------------
    /** 重试次数 */
    private int retryCount = 0;

    /** SDK 是否就绪 */
    private boolean ready = false;

    /** SDK 是否检测完成 */
    private boolean completed = false;

    /** 检测SDK */
    private DetectFrame detectFrame;

    /** 检测SDK备份 */
    private DetectFrame backupDetectFrame;

    // 返回参数---------------------------------------------------------

    /** 验证结果 */
    private LivenessResult livenessResult;

    /** 结果包裹变量 */
    private Bundle resultBundle = new Bundle();

    /** 相机数据包裹变量 */
    private Bundle cameraBundle = new Bundle();

    /** 人脸包裹变量 */
    private Bundle faceBundle = new Bundle();

    /** 动作帧 */
    private Bitmap bitmap;

    //设置检测时间片
    public void setTimeStep(final int time) {
        timeStep = time;
    }

    // 获取当前检测得分
    public float getCurrentScore() {
        return currentScore;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(final float yaw) {
        this.yaw = yaw;
    }

    //获取瞬时值均值
    public float getAverageValue() {
        // Returns -1 when either sample is negative, as after clearValues. Since the fields start
        // at 0, before any clear the first update is averaged with 0. Example: clearValues, then
        // updateValue(0.4) gives -1, then updateValue(0.6) gives (0.6 + 0.4) / 2 = 0.5.
        if (previousValue < 0 || currentValue < 0) {
            return -1;
        }
        return (currentValue + previousValue) / 2;
    }

    //设置当前瞬时值
    public void updateValue(final float value) {
        // The old current value must move to previousValue before it is overwritten, keeping a
        // two-sample window.
        previousValue = currentValue;
        currentValue = value;
    }

    public void clearValues() {
        // -1 marks both samples empty, so getAverageValue returns -1 until two new values arrive.
        currentValue = previousValue = -1;
    }

    //开始检测时间
    public long getStartTime() {
        return startTime;
    }

    //设置检测监测开始时间
    public void setStartTime(final long time) {
        startTime = time;
    }

    //设置动作帧
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(final int count) {
        retryCount = count;
    }

    public void setStatus(final int previewStatus) {
        status = previewStatus;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(final int newStage) {
        stage = newStage;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public int getStep() {
        return step;
    }

    public void setStep(final int step) {
        this.step = step;
    }

    public void setResultCode(final int resultCode) {
        // resultCode is not copied into lastResultCode here; only reset sets both.
        this.resultCode = resultCode;
    }

    public void setLastResultCode(final int resultCode) {
        this.lastResultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(final boolean state) {
        this.ready = state;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(final boolean completed) {
        this.completed = completed;
    }

    public DetectFrame getDetectFrame() {
        return detectFrame;
    }

    public void setDetectFrame(final DetectFrame detectFrame) {
        this.detectFrame = detectFrame;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    //返回人证动作结果对象
    public ActionResult getActionResult() {
        return actionResult;
    }

    public void setActionResult(final ActionResult result) {
        this.actionResult = result;
    }

    public LivenessResult getLivenessResult() {
        // Created on demand so this never returns null; after setLivenessResult(null) the next
        // call creates a new one.
        if (livenessResult == null) {
            livenessResult = new LivenessResult();
        }
        return livenessResult;
    }

    public void setLivenessResult(final LivenessResult result) {
        this.livenessResult = result;
    }

    //返回动作指令状态序列
    public ActionState getActionState() {
        return actionState;
    }

    /**
     * Always installs a new ActionState; with autoGenerateActions true it copies the old strategy
     * into it, otherwise the strategy is whatever ActionState starts with. It resets readiness,
     * counters, result codes, detector references and timestamp, and clears the face and camera
     * bundles. It leaves stage, paused, inProgress, status, startTime, score, yaw, the value
     * samples, the action and liveness results, the result bundle and the bitmap untouched.
     */
    public void reset(final boolean autoGenerateActions) {
        LogUtil.debug(TAG, "[reset] start ... --keepStrategy: " + autoGenerateActions);
        ActionState state;
        if (autoGenerateActions) {
            state = new ActionState();
            state.setStrategy(actionState.getStrategy());
        } else {
            state = new ActionState();
        }
        actionState = state;
        // Going through the getters recreates a bundle if its field is null, so clear never sees
        // null.
        getFaceBundle().clear();
        getCameraBundle().clear();
        ready = false;
        actionCount = 0;
        // Both codes are set to the same -100, so result and last result compare equal until a new
        // code is set.
        resultCode = -100;
        lastResultCode = resultCode;
        step = 0;
        lastActionTime = 0;
        faceCount = 0;
        detectFrame = null;
        backupDetectFrame = null;
        retryCount = 0;
        // The field starts at -1 but reset sets 0, so -1 only appears before the first reset.
        timestamp = 0;
        completed = false;
        LogUtil.debug(TAG, "[reset] ... end");
    }

    //重置并保留动作策略
    public void resetKeepStrategy() {
        reset(true);
    }

    public void setActionCount(final int actionCount) {
        this.actionCount = actionCount;
    }

    public int getActionCount() {
        return actionCount;
    }

    //上次检测时间
    public long getLastActionTime() {
        return lastActionTime;
    }

    public void setLastActionTime(final long time) {
        lastActionTime = time;
    }

    public void incrementActionCount() {
        actionCount++;
    }

    public int getCurrentIndex() {
        return actionState.getActionIndex();
    }

    /**
     * Adds 1 to the current index with no upper bound check.
     */
    public int getNextIndex() {
        return actionState.getActionIndex() + 1;
    }

    //设置是否处于检测中
    public void setInProgress(final boolean inProgress) {
        this.inProgress = inProgress;
    }

    public long getTimestamp() {
        return timestamp;
    }

    //设置当前时间戳
    public void setTimestamp(final long timeStamp) {
        this.timestamp = timeStamp;
    }

    //返回结果包裹变量
    public Bundle getResultBundle() {
        // The Bundle fields are initialized when the object is built, and no method here sets them
        // to null, so these null checks normally find an existing bundle.
        if (resultBundle == null) {
            resultBundle = new Bundle();
        }
        return resultBundle;
    }

    //返回相机包裹变量
    public Bundle getCameraBundle() {
        if (cameraBundle == null) {
            cameraBundle = new Bundle();
        }
        return cameraBundle;
    }

    //返回人脸包裹变量
    public Bundle getFaceBundle() {
        if (faceBundle == null) {
            faceBundle = new Bundle();
        }
        return faceBundle;
    }
}
