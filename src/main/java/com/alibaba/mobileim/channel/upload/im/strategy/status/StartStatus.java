/*
 * State after the first segment, waiting for the first speed verdict: quick scales the current
 * segment size by QUICK_FACTOR and moves to the quick state, slow scales it by SLOW_FACTOR and
 * moves to the slow state. Start and smooth requests are ignored, so smooth is never reached
 * directly from here.
 */
package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.mobileim.channel.upload.im.strategy.config.DynmaicConfig;

public class StartStatus extends AbDecisionStatus{
    public StartStatus(StatusContext statusContext) {
        super(statusContext);
    }

    @Override
    public void startLaunch() {
        // do nothing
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
        // do nothing
    }



}
