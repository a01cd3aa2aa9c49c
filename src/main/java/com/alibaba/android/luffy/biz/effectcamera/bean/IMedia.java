/*
 * Shared model for one captured photo or video. Subclasses supply size, dimensions, paths,
 * duration, ratio, rotation, mode and saved state. This class itself holds what is common to both:
 * face-detection results, location and the two remote URLs, all plain fields set through setters.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for captured media. getType tells PictureBean (TYPE_PIC) from VideoBean (TYPE_VIDEO).
 * For serialization to work, PicScanFaceBean and LocationBean must also be Serializable.
 */
public abstract class IMedia implements Serializable {

    /**
     * Constants returned by getType in the two subclasses.
     */
    public static final int TYPE_PIC = 0;
    public static final int TYPE_VIDEO = 1;

    //人脸检测状态
    public boolean hasFace = false;
    /**
     * Detected faces; null until setFaceInfos is called, and the list passed in is stored by
     * reference, not copied.
     */
    private List<PicScanFaceBean> faceInfos;

    private boolean hasUnregFace;

    private LocationBean location;

    /**
     * Remote URLs, kept apart from the local paths that subclasses store; both stay null until
     * their setters are called.
     */
    private String previewUrl;
    private String url;

    public abstract int getType();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getPath();

    public abstract String getPreviewPath();

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public abstract int getSize();

    /**
     * Duration as a long; PictureBean always reports 0.
     */
    public abstract long getDuration();

    /**
     * 比例
     */
    public abstract int getRatio();

    /**
     * 旋转角度
     */
    public abstract int getRotation();

    /**
     * 是否已保存
     */
    public abstract boolean isSaved();

    public abstract int getMode();

    public abstract void setPath(String path);

    public abstract void setPreviewPath(String path);

    public void setPreViewUrl(String url) {this.previewUrl = url;}

    public void setUrl(String url) {this.url = url;}

    public boolean hasFace() {
        return hasFace;
    }

    public void setHasFace(boolean hasFace) {
        this.hasFace = hasFace;
    }

    public List<PicScanFaceBean> getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(List<PicScanFaceBean> faceInfos) {
        this.faceInfos = faceInfos;
    }

    public void setHasUnregFace(boolean isRegFace) {
        this.hasUnregFace = isRegFace;
    }

    public boolean isHasUnregFace() {
        return hasUnregFace;
    }

    public LocationBean getLocationBean() {
        return location;
    }

    public void setLocationBean(LocationBean location) {
        this.location = location;
    }
}
