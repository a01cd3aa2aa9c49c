package com.alibaba.android.map;

/**
 * Hears the end of a location refresh asked of AMapManager.
 */
public interface LocationCallback2 {
    void onCompleted(boolean success, int errorCode, String errorMsg, int requestId);
}
