/*
 * Defines a runnable upload task that carries its request, its collaborators and an integer
 * status. Running it calls the subclass's upload(), so schedulers can hand the unit straight to a
 * thread pool. getTag() supplies the key by which schedulers group units so that one unit per tag
 * runs at a time, and a null tag skips grouping. Equality and hashing both come from the upload
 * request, so two units wrapping equal requests count as one entry in hash sets.
 */
package com.alibaba.sharkupload.core;

import com.alibaba.sharkupload.core.retry.AbRetryPolicy;
import com.alibaba.sharkupload.core.schedule.IScheduler;
import com.alibaba.sharkupload.core.segment.ISizeDecisionMaker;
import com.alibaba.sharkupload.core.segment.SizeDecisionMaker;
import com.alibaba.sharkupload.core.upload.IUploader;
import com.alibaba.sharkupload.core.upload.parse.IUploadResultParser;

public abstract class AbUploadUnit<T> implements Runnable {
    /**
     * Lifecycle codes kept in status. SharkScheduler sets WAITTING when a unit is queued,
     * EXECUTING when it is dispatched and CANCEL when it is cancelled, and it skips units already
     * marked CANCEL.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_FILTERED = 1;
    public static final int STATUS_WAITTING = 2;
    public static final int STATUS_EXECUTING = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_FAIL = 5;
    public static final int STATUS_CANCEL = 6;
    protected UploadRequest uploadRequest;
    protected IUploadResultParser uploadResultParser;
    protected ISizeDecisionMaker decisionMaker;
    protected IUploader sharkUploader;
    protected IScheduler uploadScheduler;
    protected AbRetryPolicy uploadRetryPolicy;
    private int status = STATUS_INIT;

    protected AbUploadUnit(UploadRequest uploadRequest, IScheduler
            uploadScheduler, IUploadResultParser uploadResultParser,
                           SizeDecisionMaker decisionMaker, AbRetryPolicy
                                   uploadRetryPolicy, IUploader sharkUploader) {
        this.uploadRequest = uploadRequest;
        this.uploadScheduler = uploadScheduler;
        this.uploadResultParser = uploadResultParser;
        this.decisionMaker = decisionMaker;
        this.uploadRetryPolicy = uploadRetryPolicy;
        this.sharkUploader = sharkUploader;
    }

    public abstract T getTag();

    protected abstract void upload();

    @Override
    public void run() {
        upload();
    }

    public UploadRequest getUploadRequest() {
        return uploadRequest;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return uploadRequest.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // isInstance requires o to be of this unit's runtime class or a subclass of it.
        if (null == o || !(getClass().isInstance(o))) {
            return false;
        }
        AbUploadUnit<T> other = AbUploadUnit.class.cast(o);
        // Units are equal when their upload requests are equal
        return uploadRequest.equals(other.getUploadRequest());
    }
}
