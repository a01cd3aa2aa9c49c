/*
 * Serializable description of one captured picture or video: its url and local paths, size,
 * dimensions, rotation, capture mode and settings, face scan results and location. PublishContent
 * keeps a list of these and saves them as JSON through fastjson. For that reason the in-memory
 * Bitmap is kept out of Java serialization by transient and out of fastjson output by the
 * serialize = false annotation. hasEditVideo compares the cut range with the duration to tell
 * whether a video was trimmed.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public final class MediaBean implements Serializable {

    /**
     * Values for type. They start at 16, so a bean whose type was never set holds 0 and matches
     * neither picture nor video.
     */
    public static final int TYPE_PIC = 16;
    public static final int TYPE_VIDEO = 17;

    //不保存
    public static final int TYPE_SAVE_NONE = 0;
    //保存不带昵称的图片类型
    public static final int TYPE_SAVE_ORIGIN = 1;
    //保存带昵称的图片分类
    public static final int TYPE_SAVE_WITH_NICK = 2;

    /**
     * Values for mode. A bean whose mode was never set holds 0, which equals PICTURE_MODE.
     */
    public static final int PICTURE_MODE = 0;
    public static final int VIDEO_MODE = 1;
    public static final int GRAPH_MODE = 2;
    public static final int STAR_COMPARE_MODE = 5;



    private int type; // {@link #TYPE_PIC} or {@link #TYPE_VIDEO}
    private String url;
    private String path;
    private String previewUrl;
    private String previewPath;
    private String scaledPath;
    private String sticker;

    /**
     * Excluded from both Java serialization and fastjson output, so after a save and reload
     * through PublishContent it comes back null.
     */
    @JSONField(serialize = false)
    private transient Bitmap bitmap;
    private double exposureBias;
    //true or false, if the media is saved in device
    private boolean saved;
    private LocationBean locationBean;

    /**
     * Per-face scan results, held by reference. The shown setters never tie this list to hasFace
     * or hasUnregFace, so each must be set on its own.
     */
    private List<PicScanFaceBean> faceInfos;

    private boolean hasFace;
    private boolean hasUnregFace;
    private int size;
    private int width;
    private int height;
    private int mode;
    private int videoCutStart;
    private int videoCutEnd;
    private long duration;
    /**
     * Starts at TYPE_SAVE_NONE (0), the same value the int default would give.
     */
    private int saveType = TYPE_SAVE_NONE;
    private int rotation;
    private int flashType;
    private int ratio;
    private String filterName;


    /**
     * Annotated so fastjson skips this getter when it writes JSON.
     */
    @JSONField(serialize = false)
    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getDuration() {
        return duration;
    }

    public double getExposureBias() {
        return exposureBias;
    }

    public List<PicScanFaceBean> getFaceInfos() {
        return faceInfos;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getFlashType() {
        return flashType;
    }

    public int getHeight() {
        return height;
    }

    public LocationBean getLocationBean() {
        return locationBean;
    }

    public int getMode() {
        return mode;
    }

    public String getPath() {
        return path;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getRatio() {
        return ratio;
    }

    public int getRotation() {
        return rotation;
    }

    public int getSaveType() {
        return saveType;
    }

    public String getScaledPath() {
        return scaledPath;
    }

    public int getSize() {
        return size;
    }

    public String getSticker() {
        return sticker;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoCutEnd() {
        return videoCutEnd;
    }

    public int getVideoCutStart() {
        return videoCutStart;
    }

    public int getWidth() {
        return width;
    }

    /**
     * True when the cut start is not 0 or the cut end differs from duration. For example, duration
     * 5000 with cut 0..5000 gives false, and cut 0..4000 gives true. A fresh bean (duration 0,
     * both cuts 0) gives false. Setting a duration of 5000 without setting videoCutEnd gives true,
     * because the end is still 0.
     */
    public boolean hasEditVideo() {
        return videoCutStart != 0 || videoCutEnd != duration;
    }

    public boolean isHasFace() {
        return hasFace;
    }

    public boolean isHasUnregFace() {
        return hasUnregFace;
    }

    /**
     * Separate from saveType; neither setter updates the other.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Carries the same fastjson annotation as getBitmap.
     */
    @JSONField(serialize = false)
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExposureBias(double exposureBias) {
        this.exposureBias = exposureBias;
    }

    public void setFaceInfos(List<PicScanFaceBean> faceInfos) {
        this.faceInfos = faceInfos;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFlashType(int flashType) {
        this.flashType = flashType;
    }

    public void setHasFace(boolean hasFace) {
        this.hasFace = hasFace;
    }

    public void setHasUnregFace(boolean hasUnregFace) {
        this.hasUnregFace = hasUnregFace;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocationBean(LocationBean locationBean) {
        this.locationBean = locationBean;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setScaledPath(String scaledPath) {
        this.scaledPath = scaledPath;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoCutEnd(int videoCutEnd) {
        this.videoCutEnd = videoCutEnd;
    }

    public void setVideoCutStart(int videoCutStart) {
        this.videoCutStart = videoCutStart;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
