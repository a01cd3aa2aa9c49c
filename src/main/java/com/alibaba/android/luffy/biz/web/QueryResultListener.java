/*
 * Query callback: success passes a result object plus an int origin, and failure passes nothing.
 */
package com.alibaba.android.luffy.biz.web;

public interface QueryResultListener {
    void querySuccess(Object t, int from);
    void queryFailed();
}
