/*
 * Serializable holder for one video attached to a post: its URL, duration, width, height, cover
 * image URL and a gif face count. Each value is read and written through a matching getter and
 * setter with no checks or conversion.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class VideoContent implements Serializable{

    /**
     * Pinning the serial version stops Java serialization from deriving one from the class shape;
     * changing this number makes previously serialized VideoContent data fail to load.
     */
    private static final long serialVersionUID = 5096433362257660369L;
    private String videoURL;
    /**
     * Held as a long while the size fields are int; the code fixes no unit for it.
     */
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    private String videoCoverImgURL;
    private int gifFaceCount;

    public int getGifFaceCount() {
        return gifFaceCount;
    }

    public String getVideoCoverImgURL() {
        return videoCoverImgURL;
    }


    public long getVideoDuration() {
        return videoDuration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setGifFaceCount(int gifFaceCount) {
        this.gifFaceCount = gifFaceCount;
    }

    public void setVideoCoverImgURL(String videoCoverImgURL) {
        this.videoCoverImgURL = videoCoverImgURL;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public String toString() {
        // Numbers are quoted like the strings, e.g. videoWidth='720'; gifFaceCount is not printed.
        return "VideoContent{" +
                "videoURL='" + videoURL + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", videoWidth='" + videoWidth + '\'' +
                ", videoHeight='" + videoHeight + '\'' +
                ", videoCoverImgURL='" + videoCoverImgURL + '\'' +
                '}';
    }
}
