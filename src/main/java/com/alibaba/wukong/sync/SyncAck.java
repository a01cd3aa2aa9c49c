/*
 * Carries the acknowledgement for one batch of received sync data. A non-null tracker learns of
 * the ack at construction through track, and success or failed later report the outcome to that
 * same tracker. With a null tracker all three calls are skipped, and the ack is only a holder for
 * its tag and values.
 */
package com.alibaba.wukong.sync;

import com.alibaba.wukong.auth.AckTracker;

public class SyncAck {

    private AckTracker ackHandler;

    private String mTag;
    private int reconnectType;
    private long minCreateTime;

    public SyncAck(AckTracker ackHandler) {
        this(ackHandler, null);
    }

    public SyncAck(AckTracker ackHandler, String tag) {
        this.ackHandler = ackHandler;
        this.mTag = tag;

        if (null != ackHandler) {
            ackHandler.track(this);
        }
    }

    public void failed(String error) {
        if (ackHandler != null) {
            this.ackHandler.failAck(this, error);
        }
    }

    public long getMinCreateTime() {
        return minCreateTime;
    }

    public int getReconnectType() {
        return reconnectType;
    }

    public String getTag() {
        return mTag;
    }

    public void setMinCreateTime(long minCreateTime) {
        this.minCreateTime = minCreateTime;
    }

    public void setReconnectType(int reconnectType) {
        this.reconnectType = reconnectType;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void success() {
        if (this.ackHandler != null) {
            this.ackHandler.onAckSuccess(this);
        }
    }

    @Override
    public String toString() {
        // The tag is returned as is, so an ack built without a tag prints as null.
        return mTag;
    }
}
