// Stand-in for the OSS SDK's ExecutionContext: a request and its progress callback.
package com.alibaba.sdk.android.oss.network;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

public class ExecutionContext<T extends OSSRequest> {
    private final T request;
    private final OSSProgressCallback progressCallback;

    public ExecutionContext(T request, OSSProgressCallback progressCallback) {
        this.request = request;
        this.progressCallback = progressCallback;
    }

    public T getRequest() {
        return request;
    }

    public OSSProgressCallback getProgressCallback() {
        return progressCallback;
    }
}
