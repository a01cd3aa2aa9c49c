package com.alibaba.sharkupload.core.schedule;

import com.alibaba.sharkupload.core.AbUploadUnit;

/**
 * Runs upload units: queued after a delay, released when finished, or cancelled.
 */
public interface IScheduler {

    void addDelay(AbUploadUnit uploadNode, long delay);

    void finish(AbUploadUnit node);

    void cancel(AbUploadUnit node);
}
