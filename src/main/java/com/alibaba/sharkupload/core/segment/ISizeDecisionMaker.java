package com.alibaba.sharkupload.core.segment;

import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusChangedReceiver;

/**
 * Decides the next segment of a file, told how the last one went.
 */
public interface ISizeDecisionMaker extends NetworkStatusChangedReceiver.NetworkStatusChangedListener {

    FileSegment decide(FileKey fileKey);

    void uploadFail();

    void uploadSuccess();
}
