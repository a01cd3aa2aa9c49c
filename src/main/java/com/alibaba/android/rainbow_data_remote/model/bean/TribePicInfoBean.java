/*
 * Holds two groups of picture settings, day and night, as image strings, text lines, a jump target
 * and placement and size numbers, in a Serializable bean; each accessor reads or writes one field,
 * and nothing is computed.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class TribePicInfoBean implements Serializable {

    /**
     * The day group has one big picture with its jump target, two content lines and a float
     * dayContentLoc; none is required, and unset strings are null.
     */
    private String dayBigPic;
    private String dayFirstContent;
    private String daySecondContent;
    private String dayBigPicJumpUrl;
    /**
     * The Loc fields are floats while the width and height fields are doubles, so passing a double
     * into setDayContentLoc, setNightSmallPicLoc or setNightTopicPicLoc needs an explicit cast
     * that can lose precision.
     */
    private float dayContentLoc;
    /**
     * The night group adds a small picture and a topic picture, each with its own Loc, width and
     * height; all these numbers read 0 until set, and no unit or range is enforced here.
     */
    private String nightBigPic;
    private String nightSmallPic;
    private float nightSmallPicLoc;
    /**
     * Width and height are stored separately, so a caller derives any aspect ratio itself, such as
     * 300 by 150 giving 2.0; a 0 height makes that double division yield Infinity, or NaN when
     * both are 0.
     */
    private double nightSmallPicWidth;
    private double nightSmallPicHeight;
    private String nightTopicPic;
    private float nightTopicPicLoc;
    private double nightTopicPicWidth;
    private double nightTopicPicHeight;

    public String getDayBigPic() {
        return dayBigPic;
    }

    public String getDayBigPicJumpUrl() {
        return dayBigPicJumpUrl;
    }

    public float getDayContentLoc() {
        return dayContentLoc;
    }

    public String getDayFirstContent() {
        return dayFirstContent;
    }

    public String getDaySecondContent() {
        return daySecondContent;
    }

    public String getNightBigPic() {
        return nightBigPic;
    }

    public String getNightSmallPic() {
        return nightSmallPic;
    }

    public double getNightSmallPicHeight() {
        return nightSmallPicHeight;
    }

    public float getNightSmallPicLoc() {
        return nightSmallPicLoc;
    }

    public double getNightSmallPicWidth() {
        return nightSmallPicWidth;
    }

    public String getNightTopicPic() {
        return nightTopicPic;
    }

    public double getNightTopicPicHeight() {
        return nightTopicPicHeight;
    }

    public float getNightTopicPicLoc() {
        return nightTopicPicLoc;
    }

    public double getNightTopicPicWidth() {
        return nightTopicPicWidth;
    }

    public void setDayBigPic(String dayBigPic) {
        this.dayBigPic = dayBigPic;
    }

    public void setDayBigPicJumpUrl(String dayBigPicJumpUrl) {
        this.dayBigPicJumpUrl = dayBigPicJumpUrl;
    }

    public void setDayContentLoc(float dayContentLoc) {
        this.dayContentLoc = dayContentLoc;
    }

    public void setDayFirstContent(String dayFirstContent) {
        this.dayFirstContent = dayFirstContent;
    }

    public void setDaySecondContent(String daySecondContent) {
        this.daySecondContent = daySecondContent;
    }

    public void setNightBigPic(String nightBigPic) {
        this.nightBigPic = nightBigPic;
    }

    public void setNightSmallPic(String nightSmallPic) {
        this.nightSmallPic = nightSmallPic;
    }

    public void setNightSmallPicHeight(double nightSmallPicHeight) {
        this.nightSmallPicHeight = nightSmallPicHeight;
    }

    public void setNightSmallPicLoc(float nightSmallPicLoc) {
        this.nightSmallPicLoc = nightSmallPicLoc;
    }

    public void setNightSmallPicWidth(double nightSmallPicWidth) {
        this.nightSmallPicWidth = nightSmallPicWidth;
    }

    public void setNightTopicPic(String nightTopicPic) {
        this.nightTopicPic = nightTopicPic;
    }

    public void setNightTopicPicHeight(double nightTopicPicHeight) {
        this.nightTopicPicHeight = nightTopicPicHeight;
    }

    public void setNightTopicPicLoc(float nightTopicPicLoc) {
        this.nightTopicPicLoc = nightTopicPicLoc;
    }

    public void setNightTopicPicWidth(double nightTopicPicWidth) {
        this.nightTopicPicWidth = nightTopicPicWidth;
    }
}
