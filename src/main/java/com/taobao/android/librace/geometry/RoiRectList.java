/*
 * Collects rectangles in insertion order up to a capacity fixed at construction; once it is full,
 * further adds are dropped without any signal.
 */
package com.taobao.android.librace.geometry;

public class RoiRectList {

    public static final String ROI_NAME = "Roi";

    private int capacity;
    private int count;
    private RoiRect[] rects;

    public RoiRectList(int capacity) {
        // With zero capacity the array stays null; addRoiRect never touches it because 0 >= 0
        // returns first. A negative capacity reaches the allocation and throws
        // NegativeArraySizeException.
        if (capacity == 0) {
            this.capacity = 0;
            this.count = 0;
            return;
        }
        this.capacity = capacity;
        rects = new RoiRect[capacity];
        this.count = 0;
    }

    public void addRoiRect(float left, float top, float right, float bottom, float score) {
        if (count >= capacity) {
            return;
        }
        rects[count] = new RoiRect(left, top, right, bottom, score);
        count++;
    }

}
