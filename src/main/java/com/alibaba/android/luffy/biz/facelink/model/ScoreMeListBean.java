/*
 * Paged list of score senders; nextCursor is the position from which the following page is
 * requested.
 */
package com.alibaba.android.luffy.biz.facelink.model;

import java.util.List;

public class ScoreMeListBean {
    private long nextCursor;
    private List<ScoreMeSenderBean> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<ScoreMeSenderBean> getValues() {
        return values;
    }

    public void setValues(List<ScoreMeSenderBean> values) {
        this.values = values;
    }
}
