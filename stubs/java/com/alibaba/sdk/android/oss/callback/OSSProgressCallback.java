// Stand-in for the OSS SDK's OSSProgressCallback: bytes sent of a request so far.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
