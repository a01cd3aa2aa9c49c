/*
 * Steady state: quick and slow requests are ignored, a smooth request passes the current segment
 * size to checkTail and stays here, and a start request restarts sizing the same way the initial
 * state does.
 */
package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.mobileim.channel.upload.im.strategy.config.DynmaicConfig;
import com.alibaba.mobileim.channel.upload.im.strategy.config.InitSizeManager;
import com.alibaba.sharkupload.core.history.SegmentWatcher;

public class SmoothStatus extends  AbDecisionStatus{
    public SmoothStatus(StatusContext statusContext) {
        super(statusContext);
    }

    @Override
    public void startLaunch() {
        // The restart length comes from the base size, not from currentSegmentSize, so the size
        // reached in earlier phases is dropped and the context goes back to its start state.
        float multiRatio  = 1;
        if (SegmentWatcher.getInstance().provide(statusContext.fileKey).fileSize <= DynmaicConfig.SMALL_FILE_LENGTH) {
            multiRatio = DynmaicConfig.SMALL_FILE_MUTIP_RATIO;
        }
        long length = (long) (multiRatio * InitSizeManager.decideInitSize());
        checkTail(length);
        statusContext.currentStatus = statusContext.startStatus;
    }

    @Override
    public void quickLaunch() {
        // do nothing
    }

    @Override
    public void slowLaunch() {
        // do nothing
    }

    @Override
    public void smoothLaunch() {
        // 进入平滑模式
        checkTail(statusContext.currentSegmentSize);
        statusContext.currentStatus = statusContext.smoothStatus;
    }
}
