/*
 * Serializable label and count pair with plain accessors; count is 0 until set and never bounded,
 * and label is stored as given.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import java.io.Serializable;

/**
 * A label and how many times it was given.
 */
public class AoiMeetLabelBean implements Serializable {
    private String label;
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
