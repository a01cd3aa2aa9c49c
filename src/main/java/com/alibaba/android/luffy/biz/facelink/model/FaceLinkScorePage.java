/*
 * One page of FaceLinkScoreItem entries with a long nextCursor; values stays null and nextCursor 0
 * until their setters run.
 */
package com.alibaba.android.luffy.biz.facelink.model;

import java.util.List;

public class FaceLinkScorePage {
    private long nextCursor;
    private List<FaceLinkScoreItem> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public List<FaceLinkScoreItem> getValues() {
        return values;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setValues(List<FaceLinkScoreItem> values) {
        this.values = values;
    }
}
