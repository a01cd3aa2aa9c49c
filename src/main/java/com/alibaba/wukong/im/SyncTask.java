/*
 * In-memory form of one sync task. SyncRequestHandler fills it, and SyncDatabase copies its
 * package-private fields directly to and from a tb_sync row; operation plus tag identify that row.
 */
package com.alibaba.wukong.im;

import java.util.List;
import java.util.Map;

public class SyncTask {

    String mOperation;
    byte[] mPayload;
    String mTag;
    Map<String, List<String>> headers;
    long mTime;
    Map<String, String> extras;
    int mRetry;
    /**
     * 60 * 1000 = 60000; the class has no setter, so only package code can change it.
     */
    long timeout = 60 * 1000;

    public int getRetry() {
        return mRetry;
    }

    /**
     * Returns the new count. The change reaches the database only through SyncDatabase.update.
     */
    public int incrementRetry() {
        // Only the in-memory count changes here.
        mRetry++;
        return mRetry;
    }

    public void setPayload(byte[] payload) {
        this.mPayload = payload;
    }

    public void setOperation(String operation) {
        this.mOperation = operation;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public String getTag() {
        return mTag;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public String getOperation() {
        return this.mOperation;
    }
}
