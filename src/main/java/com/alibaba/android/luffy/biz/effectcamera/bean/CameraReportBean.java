/*
 * Collects one device's camera report. It holds device and app identity, the supported and chosen
 * preview and picture sizes for each camera and aspect ratio, measured preview and record frame
 * rates, and face-detection and render durations. The class has only getters, setters and
 * toString. Every field is null or 0 until its setter is called.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.util.List;

/**
 * 相机信息上报
 */
public class CameraReportBean {
    private String brand;//品牌
    private String model;//型号
    private String platform;//平台

    private int androidSdk;//android sdk版本
    private String appVersionName;//app version name
    private int appVersionCode;//app version code
    private long memorySize; //手机运行内存
    private String openglVersion; // opengl 版本
    private int cameraApi;//相机API版本

    //以下是支持的size
    private List<String> frontPreviewSizes; //前置摄像头预览分辨率
    private List<String> backPreviewSizes; //后置摄像头预览分辨率
    private List<String> frontPictureSizes43; //前置摄像头拍照长宽4:3分辨率
    private List<String> frontPictureSizes169; //前置摄像头拍照长宽16:9分辨率
    private List<String> backPictureSizes43; //后置摄像头拍照长宽4:3分辨率
    private List<String> backPictureSizes169; //后置摄像头拍照长宽16:9分辨率

    //以下是选中的分辨率
    private String selFrontPreviewSize43; //前置摄像头预览4:3分辨率
    private String selFrontPreviewSize169; //前置摄像头预览16:9分辨率
    private String selBackPreviewSize43; //后置摄像头预览4:3分辨率
    private String selBackPreviewSize169; //后置摄像头预览16:9分辨率
    private String selFrontPictureSize43; //前置摄像头拍照长宽4:3分辨率
    private String selFrontPictureSize169; //前置摄像头拍照长宽16:9分辨率
    private String selBackPictureSize43; //后置摄像头拍照长宽4:3分辨率
    private String selBackPictureSize169; //后置摄像头拍照长宽16:9分辨率

    //以下是FPS的值
    private int frontPreview43Fps; //前置摄像头在4:3分辨率下的预览FPS值
    private int frontPreview169Fps; //前置摄像头在16:9分辨率下的预览FPS值
    private int frontPreview11Fps; //前置摄像头在1:1分辨率下的预览FPS值
    private int backPreview43Fps; //后置摄像头在4:3分辨率下的预览FPS值
    private int backPreview169Fps; //后置摄像头在16:9分辨率下预览FPS值
    private int backPreview11Fps; //后置摄像头在1:1分辨率下的预览FPS值
    private int frontRecord43Fps; //前置摄像头在4:3分辨率下的录制FPS值
    private int frontRecord169Fps; //前置摄像头在16:9分辨率下的录制FPS值
    private int frontRecord11Fps; //前置摄像头在1:1分辨率下的录制FPS值
    private int backRecord43Fps; //后置摄像头在4:3分辨率下的录制FPS值
    private int backRecord169Fps; //后置摄像头在16:9分辨率下录制FPS值
    private int backRecord11Fps; //后置摄像头在1:1分辨率下的录制FPS值

    private int detectDuration; //人脸检测时长

    //以下是渲染时长
    private int front43RenderDuration;
    /**
     * Like the FPS fields, these are filled only by their setters; the class computes nothing.
     */
    private int front169RenderDuration;
    private int back43RenderDuration;
    private int back169RenderDuration;

    /**
     * Returns 0 when never set, as every int getter here does.
     */
    public int getAndroidSdk() {
        return androidSdk;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * Render durations come as a 4:3 and a 16:9 value for each camera; unlike the FPS fields,
     * there is no 1:1 entry.
     */
    public int getBack169RenderDuration() {
        return back169RenderDuration;
    }

    public int getBack43RenderDuration() {
        return back43RenderDuration;
    }

    /**
     * Returns the stored list itself, not a copy, or null if it was never set.
     */
    public List<String> getBackPictureSizes169() {
        return backPictureSizes169;
    }

    public List<String> getBackPictureSizes43() {
        return backPictureSizes43;
    }

    /**
     * The FPS getters follow the pattern camera, use, ratio: Front or Back, Preview or Record,
     * then 43, 169 or 11.
     */
    public int getBackPreview11Fps() {
        return backPreview11Fps;
    }

    public int getBackPreview169Fps() {
        return backPreview169Fps;
    }

    public int getBackPreview43Fps() {
        return backPreview43Fps;
    }

    /**
     * Preview sizes are kept as one list per camera, while picture sizes are split by ratio.
     */
    public List<String> getBackPreviewSizes() {
        return backPreviewSizes;
    }

    public int getBackRecord11Fps() {
        return backRecord11Fps;
    }

    public int getBackRecord169Fps() {
        return backRecord169Fps;
    }

    public int getBackRecord43Fps() {
        return backRecord43Fps;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Returns whatever int the caller stored; this class checks no range.
     */
    public int getCameraApi() {
        return cameraApi;
    }

    /**
     * Holds a single value, not split by camera or ratio like the render durations.
     */
    public int getDetectDuration() {
        return detectDuration;
    }

    public int getFront169RenderDuration() {
        return front169RenderDuration;
    }

    public int getFront43RenderDuration() {
        return front43RenderDuration;
    }

    public List<String> getFrontPictureSizes169() {
        return frontPictureSizes169;
    }

    public List<String> getFrontPictureSizes43() {
        return frontPictureSizes43;
    }

    public int getFrontPreview11Fps() {
        return frontPreview11Fps;
    }

    public int getFrontPreview169Fps() {
        return frontPreview169Fps;
    }

    public int getFrontPreview43Fps() {
        return frontPreview43Fps;
    }

    public List<String> getFrontPreviewSizes() {
        return frontPreviewSizes;
    }

    public int getFrontRecord11Fps() {
        return frontRecord11Fps;
    }

    public int getFrontRecord169Fps() {
        return frontRecord169Fps;
    }

    public int getFrontRecord43Fps() {
        return frontRecord43Fps;
    }

    /**
     * The only long field. The value is stored and returned unchanged, in whatever unit the caller
     * used.
     */
    public long getMemorySize() {
        return memorySize;
    }

    public String getModel() {
        return model;
    }

    public String getOpenglVersion() {
        return openglVersion;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The sel getters return the one chosen size for each camera, use and ratio, alongside the
     * lists of supported sizes above.
     */
    public String getSelBackPictureSize169() {
        return selBackPictureSize169;
    }

    public String getSelBackPictureSize43() {
        return selBackPictureSize43;
    }

    public String getSelBackPreviewSize169() {
        return selBackPreviewSize169;
    }

    public String getSelBackPreviewSize43() {
        return selBackPreviewSize43;
    }

    public String getSelFrontPictureSize169() {
        return selFrontPictureSize169;
    }

    public String getSelFrontPictureSize43() {
        return selFrontPictureSize43;
    }

    public String getSelFrontPreviewSize169() {
        return selFrontPreviewSize169;
    }

    public String getSelFrontPreviewSize43() {
        return selFrontPreviewSize43;
    }

    /**
     * No setter here validates its input, so zero, negative or null values are kept as given.
     */
    public void setAndroidSdk(int androidSdk) {
        this.androidSdk = androidSdk;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setBack169RenderDuration(int back169RenderDuration) {
        this.back169RenderDuration = back169RenderDuration;
    }

    public void setBack43RenderDuration(int back43RenderDuration) {
        this.back43RenderDuration = back43RenderDuration;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here and in
     * toString.
     */
    public void setBackPictureSizes169(List<String> backPictureSizes169) {
        this.backPictureSizes169 = backPictureSizes169;
    }

    public void setBackPictureSizes43(List<String> backPictureSizes43) {
        this.backPictureSizes43 = backPictureSizes43;
    }

    public void setBackPreview11Fps(int backPreview11Fps) {
        this.backPreview11Fps = backPreview11Fps;
    }

    public void setBackPreview169Fps(int backPreview169Fps) {
        this.backPreview169Fps = backPreview169Fps;
    }

    public void setBackPreview43Fps(int backPreview43Fps) {
        this.backPreview43Fps = backPreview43Fps;
    }

    /**
     * Takes the list as one value, with no split by ratio.
     */
    public void setBackPreviewSizes(List<String> backPreviewSizes) {
        this.backPreviewSizes = backPreviewSizes;
    }

    public void setBackRecord11Fps(int backRecord11Fps) {
        this.backRecord11Fps = backRecord11Fps;
    }

    public void setBackRecord169Fps(int backRecord169Fps) {
        this.backRecord169Fps = backRecord169Fps;
    }

    public void setBackRecord43Fps(int backRecord43Fps) {
        this.backRecord43Fps = backRecord43Fps;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCameraApi(int cameraApi) {
        this.cameraApi = cameraApi;
    }

    /**
     * Overwrites any earlier value; no history is kept.
     */
    public void setDetectDuration(int detectDuration) {
        this.detectDuration = detectDuration;
    }

    public void setFront169RenderDuration(int front169RenderDuration) {
        this.front169RenderDuration = front169RenderDuration;
    }

    public void setFront43RenderDuration(int front43RenderDuration) {
        this.front43RenderDuration = front43RenderDuration;
    }

    public void setFrontPictureSizes169(List<String> frontPictureSizes169) {
        this.frontPictureSizes169 = frontPictureSizes169;
    }

    public void setFrontPictureSizes43(List<String> frontPictureSizes43) {
        this.frontPictureSizes43 = frontPictureSizes43;
    }

    public void setFrontPreview11Fps(int frontPreview11Fps) {
        this.frontPreview11Fps = frontPreview11Fps;
    }

    public void setFrontPreview169Fps(int frontPreview169Fps) {
        this.frontPreview169Fps = frontPreview169Fps;
    }

    public void setFrontPreview43Fps(int frontPreview43Fps) {
        this.frontPreview43Fps = frontPreview43Fps;
    }

    public void setFrontPreviewSizes(List<String> frontPreviewSizes) {
        this.frontPreviewSizes = frontPreviewSizes;
    }

    public void setFrontRecord11Fps(int frontRecord11Fps) {
        this.frontRecord11Fps = frontRecord11Fps;
    }

    public void setFrontRecord169Fps(int frontRecord169Fps) {
        this.frontRecord169Fps = frontRecord169Fps;
    }

    public void setFrontRecord43Fps(int frontRecord43Fps) {
        this.frontRecord43Fps = frontRecord43Fps;
    }

    /**
     * Takes a long, so values past the int range fit.
     */
    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOpenglVersion(String openglVersion) {
        this.openglVersion = openglVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Size strings are stored exactly as passed; no format is parsed or checked.
     */
    public void setSelBackPictureSize169(String selBackPictureSize169) {
        this.selBackPictureSize169 = selBackPictureSize169;
    }

    public void setSelBackPictureSize43(String selBackPictureSize43) {
        this.selBackPictureSize43 = selBackPictureSize43;
    }

    public void setSelBackPreviewSize169(String selBackPreviewSize169) {
        this.selBackPreviewSize169 = selBackPreviewSize169;
    }

    public void setSelBackPreviewSize43(String selBackPreviewSize43) {
        this.selBackPreviewSize43 = selBackPreviewSize43;
    }

    public void setSelFrontPictureSize169(String selFrontPictureSize169) {
        this.selFrontPictureSize169 = selFrontPictureSize169;
    }

    public void setSelFrontPictureSize43(String selFrontPictureSize43) {
        this.selFrontPictureSize43 = selFrontPictureSize43;
    }

    public void setSelFrontPreviewSize169(String selFrontPreviewSize169) {
        this.selFrontPreviewSize169 = selFrontPreviewSize169;
    }

    public void setSelFrontPreviewSize43(String selFrontPreviewSize43) {
        this.selFrontPreviewSize43 = selFrontPreviewSize43;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, without appVersionCode. Null fields print as
        // null, and lists print through their own toString.
        return "CameraReportBean{" +
                "brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", platform='" + platform + '\'' +
                ", androidSdk=" + androidSdk +
                ", appVersionName='" + appVersionName + '\'' +
                ", memorySize=" + memorySize +
                ", openglVersion='" + openglVersion + '\'' +
                ", cameraApi=" + cameraApi +
                ", frontPreviewSizes=" + frontPreviewSizes +
                ", backPreviewSizes=" + backPreviewSizes +
                ", frontPictureSizes43=" + frontPictureSizes43 +
                ", frontPictureSizes169=" + frontPictureSizes169 +
                ", backPictureSizes43=" + backPictureSizes43 +
                ", backPictureSizes169=" + backPictureSizes169 +
                ", selFrontPreviewSize43='" + selFrontPreviewSize43 + '\'' +
                ", selFrontPreviewSize169='" + selFrontPreviewSize169 + '\'' +
                ", selBackPreviewSize43='" + selBackPreviewSize43 + '\'' +
                ", selBackPreviewSize169='" + selBackPreviewSize169 + '\'' +
                ", selFrontPictureSize43='" + selFrontPictureSize43 + '\'' +
                ", selFrontPictureSize169='" + selFrontPictureSize169 + '\'' +
                ", selBackPictureSize43='" + selBackPictureSize43 + '\'' +
                ", selBackPictureSize169='" + selBackPictureSize169 + '\'' +
                ", frontPreview43Fps=" + frontPreview43Fps +
                ", frontPreview169Fps=" + frontPreview169Fps +
                ", frontPreview11Fps=" + frontPreview11Fps +
                ", backPreview43Fps=" + backPreview43Fps +
                ", backPreview169Fps=" + backPreview169Fps +
                ", backPreview11Fps=" + backPreview11Fps +
                ", frontRecord43Fps=" + frontRecord43Fps +
                ", frontRecord169Fps=" + frontRecord169Fps +
                ", frontRecord11Fps=" + frontRecord11Fps +
                ", backRecord43Fps=" + backRecord43Fps +
                ", backRecord169Fps=" + backRecord169Fps +
                ", backRecord11Fps=" + backRecord11Fps +
                ", detectDuration=" + detectDuration +
                ", front43RenderDuration=" + front43RenderDuration +
                ", front169RenderDuration=" + front169RenderDuration +
                ", back43RenderDuration=" + back43RenderDuration +
                ", back169RenderDuration=" + back169RenderDuration +
                '}';
    }
}
