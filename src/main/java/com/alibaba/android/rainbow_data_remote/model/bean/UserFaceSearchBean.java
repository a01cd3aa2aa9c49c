/*
 * Serializable result of one face lookup: the matched face's id and image URL, the provider
 * account id, the confidence score, the matched user's id and name, and a flag for disabled face
 * detection.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * 人脸信息检索服务
 */
public class UserFaceSearchBean implements Serializable {
    private String faceId;//人脸id
    private long id;//人脸提供方的帐号id
    private String faceUrl;//人脸的ｕｒｌ
    private double score;// 检索结果置信值
    private long uid; //中文名id
    private String name;// 检索结果，中文名
    private boolean faceDetectDisable;


    public String getFaceId() {
        return faceId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The primitive field is boxed on return, so this getter never returns null.
     */
    public Double getScore() {
        return score;
    }

    public long getUid() {
        return uid;
    }

    public boolean isFaceDetectDisable() {
        return faceDetectDisable;
    }

    public void setFaceDetectDisable(boolean faceDetectDisable) {
        this.faceDetectDisable = faceDetectDisable;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The argument is unboxed into a primitive double field, so passing null throws
     * NullPointerException.
     */
    public void setScore(Double score) {
        this.score = score;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
