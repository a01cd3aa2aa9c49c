package com.alibaba.anynetwork.callback;

import com.alibaba.anynetwork.ANResponse;

/**
 * Result of an asynchronous request.
 */
public interface IANAsyncCallback {

    void onSuccess(ANResponse response);

    void onError(ANResponse response);
}
