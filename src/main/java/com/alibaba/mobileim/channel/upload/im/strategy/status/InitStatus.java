/*
 * Decision state for a fresh upload that reacts only to a start request: it takes the base size
 * from InitSizeManager.decideInitSize, scales it for small files, passes the length to checkTail
 * and moves the shared context to its start state.
 */
package com.alibaba.mobileim.channel.upload.im.strategy.status;

import com.alibaba.mobileim.channel.upload.im.strategy.config.DynmaicConfig;
import com.alibaba.mobileim.channel.upload.im.strategy.config.InitSizeManager;
import com.alibaba.sharkupload.core.history.SegmentWatcher;

public class InitStatus extends AbDecisionStatus{


    public InitStatus(StatusContext statusContext) {
        super(statusContext);
    }

    @Override
    public void startLaunch() {
        float multiRatio  = 1;
        if (SegmentWatcher.getInstance().provide(statusContext.fileKey).fileSize <= DynmaicConfig.SMALL_FILE_LENGTH) {
            multiRatio = DynmaicConfig.SMALL_FILE_MUTIP_RATIO;
        }
        // The product is cast to long, which truncates, e.g. a ratio of 0.5 and a base of 1001
        // give 500.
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
       // do nothing
    }
}
