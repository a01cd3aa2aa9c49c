package com.alibaba.sharkupload.core.retry;

import com.alibaba.sharkupload.core.UploadRequest;

/**
 * Makes the retry policy of one request.
 */
public interface IRetryPolicyFactory {

    AbRetryPolicy generate(UploadRequest request);
}
