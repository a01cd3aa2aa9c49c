package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.sharkupload.core.history.SegmentWatcher;
import com.alibaba.sharkupload.core.history.bean.FileHistory;

/**
 * One state of the segment size state machine. Each transition sets the context's next segment
 * size through checkTail and names the state that follows.
 */
public abstract class AbDecisionStatus {
    protected StatusContext statusContext;

    public AbDecisionStatus(StatusContext statusContext) {
        this.statusContext = statusContext;
    }

    public abstract void startLaunch();

    public abstract void quickLaunch();

    public abstract void slowLaunch();

    public abstract void smoothLaunch();

    /**
     * Takes length as the next segment size, cut to the bytes of the file still to upload.
     */
    protected void checkTail(long length) {
        FileHistory fileHistory = SegmentWatcher.getInstance().provide(statusContext.fileKey);
        if (fileHistory != null) {
            long rest = fileHistory.fileSize - fileHistory.uploadedSize;
            if (rest > 0 && length > rest) {
                length = rest;
            }
        }
        statusContext.currentSegmentSize = length;
    }
}
