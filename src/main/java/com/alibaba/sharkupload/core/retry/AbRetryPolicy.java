package com.alibaba.sharkupload.core.retry;

import com.alibaba.sharkupload.core.UploadRequest;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.upload.IUploader;

/**
 * Decides after a failed segment whether to retry: -1 no retry, 0 at once, else the delay in ms.
 */
public abstract class AbRetryPolicy {

    protected UploadRequest uploadRequest;

    public AbRetryPolicy(UploadRequest uploadRequest) {
        this.uploadRequest = uploadRequest;
    }

    public abstract long retry(FileSegment segment, IUploader.UploadInfo uploadInfo, IUploader.UploadResult uploadResult);
}
