/*
 * Defaults for the face authentication flow: frame and face counts, timing, camera preview size,
 * image quality, and thresholds for blur, quality, light, face score and eye opening. Most fields
 * are final. The tuning factors, attempt limit, gray thresholds, debug and test flags, and grid
 * settings are plain static fields. A write to any of them is seen by every later reader in the
 * process.
 */
package com.alibaba.security.biometrics.face.auth;

import com.alibaba.security.biometrics.build.FaceTheme;

/**
 * 人脸认证流程使用常量
 */
public class FaceAuthConstants {

    public static final int minFaceCount = 1;                    //一次检测取的最少人脸数
    /**
     * 采集图像数
     */
    public static final int sampleCount = 5;

    /**
     * Equal to sampleCount, so the kept frames match the sampled count of 5.
     */
    public static final int maxFrameCount = 5;                    //最多检测保存图像个数（用作返回的图像个数）
    /**
     * With maxFrameCount 5, at least 2 of those frames must pass.
     */
    public static final int minPassCount = 2;                    //检测通过的最少帧数
    public static final int minFaceSize = 400;                            //检测人脸中人脸最小阈值
    public static final int frameTimeout = 30;                                //单次检测，超过此时间没通过则进行下一步
    public static final int maxFaceAngle = 35;
    public static final int maxRetryCount = 5;                    //最大（中）重新尝试次数
    public static final int frameSkipCount = 1;                            //检测帧过滤

    public static final String sdkVersion = "2.2.12.1 20190802";

    public static final int intervalMillis = 1000;                //不同活拍图像时间间隔
    public static final boolean disableBlurCheck = false;                //禁止模糊检测

    public static final boolean enableStrictCheck = false;                //扩大检测范围

    public static final boolean enableSoundPrompt = false;                //声音提示
    public static final boolean enableFaceCheck = true;                    //检测人脸真伪（通过后台接口）
    public static final boolean enableAutoSwitch = false;                //不合法人脸进行动作切换


    public static final int minActionCount = 1;

    public static final boolean enableReflectCheck = false;                //检测光线




    public static final int cameraPreviewWidth = 250;            //摄像头预览大小
    public static final int cameraPreviewHeight = 280;

    public static final int jpegQuality = 80;                        // 保存jpeg质量
    public static final int imageQuality = 100;                    //保存gif质量
    public static final int frameCountLimit = 25;                //gif最大帧数
    /**
     * Ratio 0.8 sits apart from jpegQuality 80, which is an integer percentage for JPEG encoding.
     */
    public static final float imageCompressRatio = 0.8f;
    public static final float scaleFactor = 1f;            //gif帧缩放系数

    public static final float minScale = 1f; //人脸缩放系数限制
    public static final float motionBlurThreshold = 0.1f;
    public static final float qualityThreshold = 0.9f;
    public static final float lightThreshold = 0.8f;
    public static final float gaussianBlurThreshold = 0.1f;
    public static final float faceScoreThreshold = 0.85f;
    public static final float eyeOpenThreshold = 0.54f;

    /**
     * Not final, so these tuning values can be reassigned at runtime. The change is shared by all
     * users of the class.
     */
    public static float scaleDownFactor = 1.5f; //门限降级系数
    public static float scaleUpFactor = 1.1f;   //门限升级系数
    public static int  maxAttempts = 5;//最大的调整次数
    /**
     * Both gray thresholds start at the same value of 0.1.
     */
    public static  float  thresholdLow = 0.1f; //低灰门限
    public static  float  thresholdHigh = 0.1f;  //高灰门限

    public static final int   defaultMode = 0;//默认模式

    public static boolean debugEnabled = false;                    //记录帧图像
    public static boolean isTestMode = false;//是否开启测试账尾
    /**
     * Final, but its value comes from FaceTheme.themeBlue. It is a compile-time constant only if
     * that field is one too.
     */
    public static final String buildChannel =  FaceTheme.themeBlue;

    /**
     * Mutable scan settings that start at grid 4, start index 1 and a 40-pixel margin.
     */
    public static  int gridSize =4;         //网格大小
    public static  int startIndex =1;         //扫描开始序号（图像编号）
    public static  int faceMarginPixels =40;  //边缘像素
}
