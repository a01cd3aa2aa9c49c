/*
 * Plain holder of a sync call's outcome passed to ResultCallback.onResult.
 */
package com.alibaba.wukong.im;

import java.util.Map;

public class SyncResponse<T> {

    public boolean success;

    public String errorCode;

    public String errorMessage;

    public T mData;

    public Object[] args;

    public Map<String, String> extras;
}
