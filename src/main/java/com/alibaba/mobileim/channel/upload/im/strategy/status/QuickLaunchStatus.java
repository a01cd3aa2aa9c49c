/*
 * Fast-phase state: each request hands checkTail a length derived from the context's current
 * segment size, then sets the context's current state. Quick scales the size by QUICK_FACTOR and
 * stays here, slow scales it by SLOW_FACTOR and moves to the slow state, start keeps the size and
 * stays, smooth keeps it and moves to smooth.
 */
package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.mobileim.channel.upload.im.strategy.config.DynmaicConfig;

public class QuickLaunchStatus extends  AbDecisionStatus{

    public QuickLaunchStatus(StatusContext statusContext) {
        super(statusContext);
    }

    @Override
    public void startLaunch() {
        checkTail(statusContext.currentSegmentSize);
        statusContext.currentStatus = statusContext.quickLaunchStatus;
    }

    @Override
    public void quickLaunch() {
        // 进入快速模式
        checkTail((long)( statusContext.currentSegmentSize * DynmaicConfig.QUICK_FACTOR));
        statusContext.currentStatus = statusContext.quickLaunchStatus;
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
