/*
 * One page of friend requests, with next and previous cursor values and a total count. Getters and
 * setters store and return values unchecked, so the cursors and count default to 0 and the list
 * stays null until set.
 */
package com.alibaba.android.luffy.biz.friends.z;

import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;

import java.util.List;

public class FriendRequestPage {
    private long nextCursor;
    private long previousCursor;
    private long totalCount;
    private List<FriendRequestBean> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public long getPreviousCursor() {
        return previousCursor;
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this page.
     */
    public List<FriendRequestBean> getValues() {
        return values;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setValues(List<FriendRequestBean> values) {
        this.values = values;
    }
}
