/*
 * Serializable bean for one photo-wall entry. fastjson builds it from server JSON, as a list in
 * CommunityUserPicListVO and singly in CommunityInsertUserPicVO. picType carries one of the
 * one-letter TYPE_ codes below.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import java.io.Serializable;

public class PhotoWallMediaBean implements Serializable {
    /**
     * picType的含义，
     * j代表非AVA红脸的gif
     * v代表video视频类型
     * a代表AVA
     * t代表头图红脸
     */
    public static final String TYPE_ANI = "j";
    /**
     * The codes are case-sensitive single letters, so picType matches a constant only by an exact
     * equals on the lowercase letter.
     */
    public static final String TYPE_AVA = "a";
    public static final String TYPE_VIDEO = "v";
    public static final String TYPE_PIC = "p";            // 静态图
    public static final String TYPE_GRA = "g";            // gif
    public static final String TYPE_STAR_FACE = "t";      // 星脸

    /**
     * A scheme prefix string; nothing in this class applies it to any address field.
     */
    public static final String SCHEME_FILE = "file://";

    /**
     * Static and not final, so an assignment anywhere changes the value every reader sees.
     */
    public static String LOCAL_ID = "local_id";

    private String userPicId;     // 头图ID
    private String uId;           // 用户ID
    private String picAddr;           // 图片地址
    // 描述到底是什么type:TYPE_ANI TYPE_AVA
    private String picType;
    private String coverAddr;         // 视频封面图
    /**
     * Held as int seconds, unlike VideoContent, which keeps its duration as a long.
     */
    private int duration;          // 视频时长（s）
    private int width;
    private int height;
    private int fileSize;
    private String previewAddr;       // 视频预览地址
    private int faceCount;


    /**
     * 用于点击上传新头图时, 展示用, 当服务器一上传完毕后, 就把这个回复false
     */
    private boolean uploading;

    public String getCoverAddr() {
        return coverAddr;
    }

    public int getDuration() {
        return duration;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getHeight() {
        return height;
    }

    public String getPicAddr() {
        return picAddr;
    }

    public String getPicType() {
        return picType;
    }

    public String getPreviewAddr() {
        return previewAddr;
    }

    public String getUserPicId() {
        return userPicId;
    }

    public int getWidth() {
        return width;
    }

    public String getuId() {
        return uId;
    }

    /**
     * The getter is spelled isUpLoading, while the field and setter use uploading; call sites must
     * use these exact names.
     */
    public boolean isUpLoading() {
        return uploading;
    }

    public void setCoverAddr(String coverAddr) {
        this.coverAddr = coverAddr;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPicAddr(String picAddr) {
        this.picAddr = picAddr;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public void setPreviewAddr(String previewAddr) {
        this.previewAddr = previewAddr;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setUserPicId(String userPicId) {
        this.userPicId = userPicId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
