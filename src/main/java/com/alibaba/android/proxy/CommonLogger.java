package com.alibaba.android.proxy;

/**
 * The logger service, found under the name "common_logger".
 */
public interface CommonLogger {
    void logd(String tag, String msg);
}
