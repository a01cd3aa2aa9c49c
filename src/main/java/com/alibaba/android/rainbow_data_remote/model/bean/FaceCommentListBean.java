/*
 * Holds a list of FaceCommentBean values together with a long nextCursor, as Serializable state
 * with getters and setters only.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class FaceCommentListBean implements Serializable {
    /**
     * Starts at 0 until setNextCursor runs.
     */
    private long nextCursor;
    private List<FaceCommentBean> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public List<FaceCommentBean> getValues() {
        return values;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setValues(List<FaceCommentBean> values) {
        this.values = values;
    }
}
