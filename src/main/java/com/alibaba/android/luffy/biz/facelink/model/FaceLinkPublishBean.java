/*
 * Serializable carrier for the data of a star look-alike post: the user's and star's photos, the
 * composite picture with its pixel size and URL, similarity, estimated age, face score, label,
 * user nickname and an @-mentioned user. Each field is private with a plain getter and setter and
 * no checks. Fields are only Strings and primitives, so default Java serialization writes all of
 * them.
 */
package com.alibaba.android.luffy.biz.facelink.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM derives one from the class structure, so adding,
 * removing or retyping a field makes earlier serialized copies fail to deserialize.
 */
public class FaceLinkPublishBean implements Serializable {
    private String impressionReferId;  //印证id
    private String starPostStarName;  //明星姓名
    private String starPostUserPicUrl;  //用户照片
    private String starPostStarPicUrl;  //明星照片
    /**
     * A float with no range check; whatever scale the setter receives is stored as is.
     */
    private float starPostSimilar;  //匹配度
    /**
     * Width and height are independent ints that stay 0 until set.
     */
    private int starPostPicWidth;  //照片(合成)width
    private int starPostPicHeight;  //照片(合成)height
    private String starPostPicUrl;  //照片(合成)url
    private int starPostFaceAge;  //用户年龄
    private String starPostLabel;  //标签
    private String starPostUserName;  //用户昵称
    /**
     * The @-user id is kept as a String, unlike the long user ids in FaceLinkMessage.
     */
    private String starAtUserId; // @用户id;
    private String starAtUserName; //  @用户nick;
    /**
     * Face score is an int with no range check, separate from starPostSimilar.
     */
    private int starPostFaceScore;

    public String getImpressionReferId() {
        return impressionReferId;
    }

    public String getStarAtUserId() {
        return starAtUserId;
    }

    public String getStarAtUserName() {
        return starAtUserName;
    }

    public int getStarPostFaceAge() {
        return starPostFaceAge;
    }

    public int getStarPostFaceScore() {
        return starPostFaceScore;
    }

    public String getStarPostLabel() {
        return starPostLabel;
    }

    public int getStarPostPicHeight() {
        return starPostPicHeight;
    }

    public String getStarPostPicUrl() {
        return starPostPicUrl;
    }

    public int getStarPostPicWidth() {
        return starPostPicWidth;
    }

    public float getStarPostSimilar() {
        return starPostSimilar;
    }

    public String getStarPostStarName() {
        return starPostStarName;
    }

    public String getStarPostStarPicUrl() {
        return starPostStarPicUrl;
    }

    public String getStarPostUserName() {
        return starPostUserName;
    }

    public String getStarPostUserPicUrl() {
        return starPostUserPicUrl;
    }

    public void setImpressionReferId(String impressionReferId) {
        this.impressionReferId = impressionReferId;
    }

    public void setStarAtUserId(String starAtUserId) {
        this.starAtUserId = starAtUserId;
    }

    public void setStarAtUserName(String starAtUserName) {
        this.starAtUserName = starAtUserName;
    }

    public void setStarPostFaceAge(int starPostFaceAge) {
        this.starPostFaceAge = starPostFaceAge;
    }

    public void setStarPostFaceScore(int starPostFaceScore) {
        this.starPostFaceScore = starPostFaceScore;
    }

    public void setStarPostLabel(String starPostLabel) {
        this.starPostLabel = starPostLabel;
    }

    public void setStarPostPicHeight(int starPostPicHeight) {
        this.starPostPicHeight = starPostPicHeight;
    }

    public void setStarPostPicUrl(String starPostPicUrl) {
        this.starPostPicUrl = starPostPicUrl;
    }

    public void setStarPostPicWidth(int starPostPicWidth) {
        this.starPostPicWidth = starPostPicWidth;
    }

    public void setStarPostSimilar(float starPostSimilar) {
        this.starPostSimilar = starPostSimilar;
    }

    public void setStarPostStarName(String starPostStarName) {
        this.starPostStarName = starPostStarName;
    }

    public void setStarPostStarPicUrl(String starPostStarPicUrl) {
        this.starPostStarPicUrl = starPostStarPicUrl;
    }

    public void setStarPostUserName(String starPostUserName) {
        this.starPostUserName = starPostUserName;
    }

    public void setStarPostUserPicUrl(String starPostUserPicUrl) {
        this.starPostUserPicUrl = starPostUserPicUrl;
    }
}
