package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.sharkupload.core.history.bean.FileKey;

/**
 * Holds the states of one upload's segment size machine, the current one and the size it chose
 * last. Each transition is handed to the current state.
 */
public class StatusContext {
    public final FileKey fileKey;
    public long currentSegmentSize;

    public final AbDecisionStatus initStatus;
    public final AbDecisionStatus startStatus;
    public final AbDecisionStatus quickLaunchStatus;
    public final AbDecisionStatus slowLaunchStatus;
    public final AbDecisionStatus smoothStatus;
    public AbDecisionStatus currentStatus;

    public StatusContext(FileKey fileKey) {
        this.fileKey = fileKey;
        initStatus = new InitStatus(this);
        startStatus = new StartStatus(this);
        quickLaunchStatus = new QuickLaunchStatus(this);
        slowLaunchStatus = new SlowLaunchStatus(this);
        smoothStatus = new SmoothStatus(this);
        currentStatus = initStatus;
    }

    /** Back to the initial state; the next step starts from the initial size again. */
    public void initLaunch() {
        currentStatus = initStatus;
    }

    public void startLaunch() {
        currentStatus.startLaunch();
    }

    public void quickLaunch() {
        currentStatus.quickLaunch();
    }

    public void slowLaunch() {
        currentStatus.slowLaunch();
    }

    public void smoothLaunch() {
        currentStatus.smoothLaunch();
    }
}
