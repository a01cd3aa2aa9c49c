/*
 * Wraps a fixed-length float array with bounds-checked access: reads outside the valid range
 * return 0.0f and writes outside it are ignored, so no index throws.
 */
package com.taobao.android.librace.geometry;

/**
 * data array wrapper.
 *
 */
public class FloatDataBuffer {

    public static final String LOG_TAG = "ImageRecognition";

    public static final int DEFAULT_SIZE = 14;

    private float[] data;

    private int size;

    public FloatDataBuffer(int size) {
        // A zero or negative size falls back to DEFAULT_SIZE, so new FloatDataBuffer(0) accepts
        // indices 0 to 13.
        if (size <= 0) {
            size = DEFAULT_SIZE;
        }
        this.size = size;
        data = new float[size + 1];
    }

    public float getData(int index) {
        // Valid indices run from 0 to size - 1; for size 14, getData(14) returns 0.0f.
        if (index < 0 || index >= size) {
            return 0.0f;
        }
        return data[index];
    }

    public void setData(int index, float value) {
        if (index < 0 || index >= size) {
            return;
        }
        data[index] = value;
    }

}
