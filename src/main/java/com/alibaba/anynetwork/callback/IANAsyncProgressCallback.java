package com.alibaba.anynetwork.callback;

/**
 * Progress of an asynchronous request.
 */
public interface IANAsyncProgressCallback {

    void onProgress(long progress, long total);
}
