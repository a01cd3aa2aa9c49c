package com.alibaba.wukong;

/**
 * Result of an asynchronous IM call: progress any number of times, then success or exception.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onException(String code, String reason);

    void onProgress(T data, int progress);
}
