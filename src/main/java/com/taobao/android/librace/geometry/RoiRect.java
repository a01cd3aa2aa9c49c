/*
 * Holds one region of interest as four edge coordinates plus a score; the class is
 * package-private, so only classes in the geometry package can create it.
 */
package com.taobao.android.librace.geometry;

class RoiRect {

    public float left;
    public float top;
    public float right;
    public float bottom;
    public float score;

    RoiRect(float left, float top, float right, float bottom, float score) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.score = score;
    }

}
