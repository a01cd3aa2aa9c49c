/*
 * Describes one picture by its URL, its float width and height, and a face count, with getters,
 * setters and a toString for debugging.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class PictureContent implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible edits to
     * the class; changing the value makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 5096433362257660368L;

    private String pictureURL;
    private float pictureHeight;
    private float pictureWidth;
    private int pictureFaceCount;

    public int getPictureFaceCount() {
        return pictureFaceCount;
    }

    public void setPictureFaceCount(int pictureFaceCount) {
        this.pictureFaceCount = pictureFaceCount;
    }

    public float getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(float pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public float getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(float pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    @Override
    public String toString() {
        // pictureFaceCount is not included, so the text does not show it.
        return "PictureContent{" +
                "pictureURL='" + pictureURL + '\'' +
                ", pictureHeight=" + pictureHeight +
                ", pictureWidth=" + pictureWidth +
                '}';
    }
}
