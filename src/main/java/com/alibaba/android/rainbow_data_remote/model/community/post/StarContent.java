/*
 * Serializable bean for star face content: face age and score, user and star avatars and names, a
 * similarity value, picture size and URL, and a list of labels. toString joins most of these with
 * commas, and the labels go through joinLabels.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;
import java.util.ArrayList;

public class StarContent implements Serializable {
    private ArrayList<String> labelList;
    private String starPostFaceAge;
    private int starPostFaceScore;
    /**
     * Picture width and height are Strings rather than numbers, so callers must parse them before
     * doing any arithmetic.
     */
    private String starPostPicHeight;
    private String starPostPicWidth;
    private String starPostPicUrl;
    private String starPostUserURL; //用户头像
    private String starPostUserName;
    private String starPostStarURL; //明星头像
    private String starPostStarName;
    private float starPostSimiler; //相似度

    /**
     * Concatenates the labels with no separator, so ["cute","young"] gives "cuteyoung". A null or
     * empty list returns null, not "".
     */
    private String joinLabels() {
        String s = "";
        if (labelList != null && !labelList.isEmpty()) {
            for (int i = 0; i < labelList.size(); i++) {
                s += labelList.get(i);
            }
            return s;
        }
        return null;
    }

    @Override
    public String toString() {
        // Fixed output order: age, score, user avatar, star avatar, width, star name, similarity,
        // height, user name, labels. starPostPicUrl is not included. Null fields print as "null",
        // and an absent or empty label list adds a trailing "null".
        return starPostFaceAge + "," + starPostFaceScore + "," + starPostUserURL + ","
                + starPostStarURL + "," + starPostPicWidth + "," + starPostStarName + ","
                + starPostSimiler + "," + starPostPicHeight + "," + starPostUserName + "," + joinLabels();
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<String> labelList) {
        this.labelList = labelList;
    }

    public String getStarPostFaceAge() {
        return starPostFaceAge;
    }

    public void setStarPostFaceAge(String starPostFaceAge) {
        this.starPostFaceAge = starPostFaceAge;
    }

    public int getStarPostFaceScore() {
        return starPostFaceScore;
    }

    public void setStarPostFaceScore(int starPostFaceScore) {
        this.starPostFaceScore = starPostFaceScore;
    }

    public String getStarPostPicHeight() {
        return starPostPicHeight;
    }

    public void setStarPostPicHeight(String starPostPicHeight) {
        this.starPostPicHeight = starPostPicHeight;
    }

    public String getStarPostPicUrl() {
        return starPostPicUrl;
    }

    public void setStarPostPicUrl(String starPostPicUrl) {
        this.starPostPicUrl = starPostPicUrl;
    }

    public String getStarPostPicWidth() {
        return starPostPicWidth;
    }

    public void setStarPostPicWidth(String starPostPicWidth) {
        this.starPostPicWidth = starPostPicWidth;
    }

    public float getStarPostSimiler() {
        return starPostSimiler;
    }

    public void setStarPostSimiler(float starPostSimiler) {
        this.starPostSimiler = starPostSimiler;
    }

    public String getStarPostStarName() {
        return starPostStarName;
    }

    public void setStarPostStarName(String starPostStarName) {
        this.starPostStarName = starPostStarName;
    }

    public String getStarPostStarURL() {
        return starPostStarURL;
    }

    public void setStarPostStarURL(String starPostStarURL) {
        this.starPostStarURL = starPostStarURL;
    }

    public String getStarPostUserName() {
        return starPostUserName;
    }

    public void setStarPostUserName(String starPostUserName) {
        this.starPostUserName = starPostUserName;
    }

    public String getStarPostUserURL() {
        return starPostUserURL;
    }

    public void setStarPostUserURL(String starPostUserURL) {
        this.starPostUserURL = starPostUserURL;
    }

}
