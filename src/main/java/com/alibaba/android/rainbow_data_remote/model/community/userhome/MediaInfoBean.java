package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;

import java.io.Serializable;

public class MediaInfoBean implements Serializable {

    /**
     * One-letter codes stored in picType; the factories below use only TYPE_PIC and TYPE_VIDEO.
     */
    public static final String TYPE_PIC = "p";
    public static final String TYPE_VIDEO = "v";
    public static final String TYPE_GRA = "g";
    public static final String TYPE_AVA = "a";
    public static final String TYPE_ANI = "j";
    public static final String TYPE_STAR_FACE = "t";

    /**
     * This field is not final, so reassigning it changes the uId that every bean built by the
     * factories afterwards receives.
     */
    public static String LOCAL_ID = "local_id";
    public static final String SCHEME_FILE = "file://";

    private String uId;
    private String userPicId;
    private String picAddr;
    private String coverAddr;
    private String picType;
    private int width;
    private int height;
    /**
     * Set only through setUploading; the factories leave it false.
     */
    private boolean uploading;
    private int duration;
    private String previewAddr;
    private int fileSize;
    private int faceCount;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getUserPicId() {
        return userPicId;
    }

    public void setUserPicId(String userPicId) {
        this.userPicId = userPicId;
    }

    public String getPicAddr() {
        return picAddr;
    }

    public void setPicAddr(String picAddr) {
        this.picAddr = picAddr;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getCoverAddr() {
        return coverAddr;
    }

    public void setCoverAddr(String coverAddr) {
        this.coverAddr = coverAddr;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Builds a bean from a picture. Both picAddr and coverAddr are the prefixed picture path, so
     * the image doubles as its own cover.
     */
    public static MediaInfoBean getPhotoBeanFrom(PictureContent picContent) {
        MediaInfoBean photoBean = new MediaInfoBean();
        photoBean.uId = LOCAL_ID;
        // userPicId copies uId, so both ids equal LOCAL_ID.
        photoBean.userPicId = photoBean.uId;
        photoBean.picAddr = SCHEME_FILE + picContent.getPictureURL();
        photoBean.coverAddr = SCHEME_FILE + picContent.getPictureURL();
        photoBean.picType = TYPE_PIC;
        // The width and height are narrowed to int by a cast, which drops any fractional part.
        photoBean.width = (int) picContent.getPictureWidth();
        photoBean.height = (int) picContent.getPictureHeight();
        photoBean.faceCount = picContent.getPictureFaceCount();
        return photoBean;
    }

    /**
     * Builds a bean from a video. Only the cover path gets the file prefix, while picAddr takes
     * the video URL as it stands.
     */
    public static MediaInfoBean getPhotoBeanFrom(VideoContent videoContent) {
        MediaInfoBean photoBean = new MediaInfoBean();
        photoBean.uId = LOCAL_ID;
        photoBean.userPicId = photoBean.uId;
        photoBean.picAddr = videoContent.getVideoURL();
        photoBean.coverAddr = SCHEME_FILE + videoContent.getVideoCoverImgURL();
        photoBean.picType = TYPE_VIDEO;
        photoBean.width = videoContent.getVideoWidth();
        photoBean.height = videoContent.getVideoHeight();
        // The face count comes from getGifFaceCount, not from a picture count.
        photoBean.faceCount = videoContent.getGifFaceCount();
        return photoBean;
    }

    /**
     * duration, previewAddr and fileSize, like uploading, are not set by either factory and stay
     * at false, 0 or null until these setters run.
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUpLoading() {
        return uploading;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setPreviewAddr(String previewAddr) {
        this.previewAddr = previewAddr;
    }

    public String getPreviewAddr() {
        return previewAddr;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }
}
