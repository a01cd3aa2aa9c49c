/*
 * Slow-phase state: a quick request is ignored, so the context cannot move from here straight back
 * to the quick state. Start keeps the current segment size and stays, slow scales it by
 * SLOW_FACTOR and stays, smooth keeps it and moves to the smooth state.
 */
package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.mobileim.channel.upload.im.strategy.config.DynmaicConfig;

public class SlowLaunchStatus extends  AbDecisionStatus{
    public SlowLaunchStatus(StatusContext statusContext) {
        super(statusContext);
    }

    @Override
    public void startLaunch() {
        checkTail(statusContext.currentSegmentSize);
        statusContext.currentStatus = statusContext.slowLaunchStatus;
    }

    @Override
    public void quickLaunch() {
        // do nothing
    }

    @Override
    public void slowLaunch() {
        // 进入慢速模式
        checkTail((long)( statusContext.currentSegmentSize * DynmaicConfig.SLOW_FACTOR));
        statusContext.currentStatus = statusContext.slowLaunchStatus;
    }

    @Override
    public void smoothLaunch() {
        // 进入平滑模式
        checkTail(statusContext.currentSegmentSize);
        statusContext.currentStatus = statusContext.smoothStatus;
    }
}
