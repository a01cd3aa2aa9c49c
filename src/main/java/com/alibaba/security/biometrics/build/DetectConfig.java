/*
 * Holds the tuning values for liveness detection. The constructor fills them with defaults and the
 * setters change them. The fields are protected, so code in this package and subclasses can read
 * them directly. toString prints only the image-quality, angle, face-size, timeout and threshold
 * values.
 */
package com.alibaba.security.biometrics.build;

import android.os.Bundle;

/**
 * 动作检测配置项
 */
public class DetectConfig {

    protected int minBrightness;// 最小亮度 80
    protected int maxBrightness;// 最大亮度 170
    protected float motionBlur;// 最大运动模糊 0.1
    protected float gaussianBlur;// 最大高斯模糊 0.08
    protected long timeout;// 超时时间 10s
    protected float yawAngle;// 左右转头幅角 0.17
    protected float pitchAngle;// 上下点头幅角 0.17
    protected float faceRollAngle;// 旋转幅角
    protected float faceRollThreshold;// 旋转判断阈值
    protected float minFaceSize;// 建议人脸最小尺寸
    protected float eyeOpenThreshold;// 睁眼系数阈值
    protected float mouthOpenThreshold;// 张嘴系数阈值
    protected float integrity;// 完整度

    protected boolean debugEnabled = false;// 调试配置
    protected int retryCount;// 重试次数

    protected int frameCount;// 视频采集帧数
    protected Bundle extras;// 其他扩展配置数据
         
    /**
     * extras gets an empty Bundle here, so it is never null on a fresh config.
     */
    public DetectConfig() {
        extras = new Bundle();
        yawAngle = 0.17f;
        pitchAngle = 0.17f;
        minBrightness = 80;
        maxBrightness = 170;
        motionBlur = 0.1f;
        gaussianBlur = 0.08f;

        minFaceSize = 150;

        // The timeout is in milliseconds, matching the 10s noted on the field: 10000 ms = 10 s.
        timeout = 10000;
        eyeOpenThreshold = 0.3f;
        mouthOpenThreshold = 0.4f;
        integrity = 0.9f;
        retryCount = 3;
        // faceRollAngle and faceRollThreshold are not set here, so they start at 0 until their
        // setters run.
        frameCount = 80;
    }

    /**
     * @param yawAngle the yawAngle to set
     */
    public void setYawAngle(float yawAngle) {
        // There is no range check in this or the other setters: any value, including a negative
        // one or NaN, is stored as given.
        this.yawAngle = yawAngle;
    }

    /**
     * @param retryCount the retryCount to set
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * @param pitchAngle the pitchAngle to set
     */
    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    /**
     * @param frameCount the frameCount to set
     */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setMinFaceSize(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public void setFaceRollAngle(float rollAngle) {
        this.faceRollAngle = rollAngle;
    }

    public void setFaceRollThreshold(float rollThreshold) {
        this.faceRollThreshold = rollThreshold;
    }

    /**
     * retryCount, frameCount, the face roll values, debugEnabled and extras are left out of this
     * text, so it does not show the whole config.
     */
    @Override
    public String toString() {
        return "DetectConfig ["
                + "minBrightness=" + minBrightness 
                + ", maxBrightness=" + maxBrightness 
                + ", motionBlur=" + motionBlur 
                + ", gaussianBlur=" + gaussianBlur 
                + ", timeout=" + timeout 
                + ", yawAngle=" + yawAngle 
                + ", pitchAngle=" + pitchAngle 
                + ", minFaceSize=" + minFaceSize 
                + ", eyeOpenThreshold=" + eyeOpenThreshold 
                + ", mouthOpenThreshold=" + mouthOpenThreshold 
                + ", integrity=" + integrity 
                + "]";
    }

}
