/*
 * Serializable record of one face found in a picture: an id, the picture width and height, two
 * rectangles, a gender, a validity flag, a search flag, a detect-disable flag and a list of face
 * search results. MediaBean keeps a list of these as its face infos. Every field is read and
 * written through a plain accessor. The rectangles and the list are held by reference, not copied.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import android.graphics.Rect;

import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;

import java.io.Serializable;
import java.util.List;

public class PicScanFaceBean implements Serializable {

    private int id;
    /**
     * Starts true, so a face counts as valid until setValid(false) is called.
     */
    private boolean valid = true;
    private String url;
    private int picWidth;
    private int picHeight;
    /**
     * Stored by reference, so changing a passed Rect after the call also changes what getRect or
     * getStFace returns.
     */
    private Rect rect;
    private Rect stFace;
    private boolean mnFaceSearch;
    private String gender;
    private List<UserFaceSearchBean> userFaceSearchBeanList;

    /**
     * Starts false through the boolean default.
     */
    private boolean faceDetectDisable;

    /**
     * Sets the search flag to false, the same value the field would already have by default.
     */
    public PicScanFaceBean() {
        mnFaceSearch = false;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public Rect getRect() {
        return rect;
    }

    public Rect getStFace() {
        return stFace;
    }

    public String getUrl() {
        return url;
    }

    public List<UserFaceSearchBean> getUserFaceSearchBeanList() {
        return userFaceSearchBeanList;
    }

    public boolean isFaceDetectDisable() {
        return faceDetectDisable;
    }

    public boolean isMNFaceSearch() {
        return mnFaceSearch;
    }

    public boolean isValid() {
        return valid;
    }

    public void setFaceDetectDisable(boolean faceDetectDisable) {
        this.faceDetectDisable = faceDetectDisable;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMNFaceSearch(boolean MNFaceSearch) {
        this.mnFaceSearch = MNFaceSearch;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setStFace(Rect stFace) {
        this.stFace = stFace;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserFaceSearchBeanList(List<UserFaceSearchBean> userFaceSearchBeanList) {
        this.userFaceSearchBeanList = userFaceSearchBeanList;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
