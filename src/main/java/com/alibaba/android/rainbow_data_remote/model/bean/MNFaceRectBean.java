/*
 * Holds a rectangle as left and top plus width and height as ints. The right edge is left + width
 * and the bottom is top + height, so for left 10 and width 40 the right edge is 50.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class MNFaceRectBean implements Serializable {
    private int height;
    private int left;
    private int top;
    private int width;

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
