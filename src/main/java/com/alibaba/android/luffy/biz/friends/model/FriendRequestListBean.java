/*
 * Holds one page of friend requests with a next and a previous cursor and a total count. values
 * stays null until set, and the getter returns the list held, not a copy, so changes made to it
 * show up in this bean.
 */
package com.alibaba.android.luffy.biz.friends.model;

import java.util.List;

public class FriendRequestListBean {

    private long nextCursor;
    private long totalCount;
    private long previousCursor;
    private List<FriendRequestBean> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
    }

    public List<FriendRequestBean> getValues() {
        return values;
    }

    public void setValues(List<FriendRequestBean> values) {
        this.values = values;
    }
}
