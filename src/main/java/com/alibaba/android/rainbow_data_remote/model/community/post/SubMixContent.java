/*
 * Serializable bean for one media item inside mixed content, carrying its URLs, type code, size,
 * video duration and detected face data. All fields except previewUrl travel through fastjson and
 * Java serialization.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class SubMixContent implements Serializable {
    private String url;
    private String coverUrl;
    private String coverGifUrl;
    private String type;
    private double width;
    private double height;
    private long videoDuration;
    /**
     * The annotation keeps previewUrl out of fastjson output, and transient keeps it out of Java
     * serialization. It is therefore lost whenever the object is written out either way and must
     * be set again after reading it back.
     */
    @JSONField(serialize = false)
    private transient String previewUrl;
    private List<MNFaceRectBean> faceRects;
    private int faceCount;
    private boolean hasUnregFace;

    public String getCoverGifUrl() {
        return coverGifUrl;
    }

    public void setCoverGifUrl(String coverGifUrl) {
        this.coverGifUrl = coverGifUrl;
    }

    public boolean isHasUnregFace() {
        return hasUnregFace;
    }

    public void setHasUnregFace(boolean hasUnregFace) {
        this.hasUnregFace = hasUnregFace;
    }

    /**
     * Takes a boxed Integer but stores a primitive int, so passing null throws
     * NullPointerException on unboxing. When never set, faceCount reads 0.
     */
    public void setFaceCount(Integer faceCount) {
        this.faceCount = faceCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public List<MNFaceRectBean> getFaceRects() {
        return faceRects;
    }

    public void setFaceRects(List<MNFaceRectBean> faceRects) {
        this.faceRects = faceRects;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }


}
