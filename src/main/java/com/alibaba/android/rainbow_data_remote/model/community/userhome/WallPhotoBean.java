package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;

import java.io.Serializable;

/**
 * 墙内图片
 */
public class WallPhotoBean implements Serializable {
    //本地mock
    public static String LOCAL_ID = "local_id";

    public static final String SCHEME_FILE = "file://";

    /**
     * One-letter codes stored in picType. The two factories here only ever set TYPE_PIC or
     * TYPE_VIDEO.
     */
    public static final String TYPE_VIDEO = "v";
    public static final String TYPE_PIC = "p";
    public static final String TYPE_ANI = "j";
    public static final String TYPE_AVA = "a";
    public static final String TYPE_GRA = "g";

    private String uId;
    private String userPicId;
    private String picAddr;
    private String coverAddr;
    private String picType;
    private int width;
    private int height;

    /**
     * Neither factory sets this flag, so new beans start as false until setUploading is called.
     */
    private boolean uploading;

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
     * 转化picture类型
     */
    public static WallPhotoBean getPhotoBeanFrom(PictureContent content) {
        WallPhotoBean bean = new WallPhotoBean();
        bean.uId = LOCAL_ID;
        bean.userPicId = LOCAL_ID;
        // The picture and its cover point at the same local file.
        bean.picAddr = SCHEME_FILE + content.getPictureURL();
        bean.coverAddr = SCHEME_FILE + content.getPictureURL();
        bean.picType = TYPE_PIC;
        // The size getters are narrowed with int casts here; the video factory assigns its sizes
        // without a cast.
        bean.width = (int) content.getPictureWidth();
        bean.height = (int) content.getPictureHeight();

        return bean;
    }


    /**
     * 转化视频类型
     */
    public static WallPhotoBean getPhotoBeanFrom(VideoContent content) {
        WallPhotoBean bean = new WallPhotoBean();
        bean.uId = LOCAL_ID;
        bean.userPicId = LOCAL_ID;
        bean.picAddr = content.getVideoURL();
        bean.coverAddr = SCHEME_FILE + content.getVideoCoverImgURL();
        bean.picType = TYPE_VIDEO;
        bean.width = content.getVideoWidth();
        bean.height = content.getVideoHeight();

        return bean;
    }

    /**
     * 设置上传状态
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUpLoading() {
        return uploading;
    }
}
