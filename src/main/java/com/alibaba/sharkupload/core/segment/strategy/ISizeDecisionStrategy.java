package com.alibaba.sharkupload.core.segment.strategy;

import com.alibaba.sharkupload.core.history.bean.FileKey;

/**
 * Decides the size of the next segment of a file.
 */
public interface ISizeDecisionStrategy {

    long decide(FileKey fileKey);

    void uploadFail();

    void uploadSuccess();

    void onNetStatusChange();
}
