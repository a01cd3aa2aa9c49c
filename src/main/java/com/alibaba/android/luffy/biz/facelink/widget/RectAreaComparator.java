/*
 * Orders rectangles by area, largest first, with nulls after all non-null rectangles. Example: a
 * 10×20 rect (area 200) against a 5×5 rect (area 25) returns −1, so the larger one sorts first.
 * Rects with equal areas return 0.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.graphics.Rect;

import java.util.Comparator;

/**
 * describer:
 * 面积越大的处于第一位
 */
public class RectAreaComparator implements Comparator<Rect> {

    /**
     * 比较规则：
     * null排在非null之后，两个均为null视为相等
     * 面积越大的排在越前面
     */
    @Override
    public int compare(Rect rect01, Rect rect02) {
        if (rect01 == null && rect02 == null) return 0;
        if (rect01 != null && rect02 == null) return -1;
        if (rect01 == null && rect02 != null) return 1;
        // Area is width times height from the edge fields; an inverted rect with right < left and
        // bottom < top still gives a positive product.
        int area01 = (rect01.right - rect01.left) * (rect01.bottom - rect01.top);
        int area02 = (rect02.right - rect02.left) * (rect02.bottom - rect02.top);
        return area01 > area02 ? -1 : area01 < area02 ? 1 : 0;
    }
}
