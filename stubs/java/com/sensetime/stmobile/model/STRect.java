// Stand-in for the SenseME SDK's STRect.
package com.sensetime.stmobile.model;

import android.graphics.Rect;

public class STRect {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public STRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect getRect() {
        return new Rect(left, top, right, bottom);
    }
}
