package com.alibaba.wxlib.util;

/**
 * Result of an asynchronous call of the IM kit.
 */
public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
