/*
 * Builds the next upload segment for a file. Its size comes from the injected strategy, and its
 * start offset and index continue from the file's upload history. The three feedback methods
 * forward to the same strategy so it can adjust the sizes it picks later.
 */
package com.alibaba.sharkupload.core.segment;

import com.alibaba.sharkupload.core.history.SegmentWatcher;
import com.alibaba.sharkupload.core.history.bean.FileHistory;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.segment.strategy.ISizeDecisionStrategy;

/**
 * 切片大小决策者
 */
public class SizeDecisionMaker implements ISizeDecisionMaker {
    private ISizeDecisionStrategy sizeDecisionStrategy;

    public SizeDecisionMaker(ISizeDecisionStrategy sizeDecisionStrategy) {
        this.sizeDecisionStrategy = sizeDecisionStrategy;
    }

    @Override
    public FileSegment decide(FileKey fileKey) {
        FileSegment segment = new FileSegment(fileKey);
        segment.size = sizeDecisionStrategy.decide(fileKey);
        FileHistory fileHistory = SegmentWatcher.getInstance().provide(fileKey);
        // Resumes after the bytes already sent. For example, uploadedSize 1048576 and
        // lastUploadIndex 3 give a segment that starts at 1048576 with index 4.
        segment.startPosition = fileHistory.uploadedSize;
        segment.index = fileHistory.lastUploadIndex + 1;
        return segment;
    }

    @Override
    public void uploadFail() {
        sizeDecisionStrategy.uploadFail();
    }

    @Override
    public void uploadSuccess() {
        sizeDecisionStrategy.uploadSuccess();
    }

    @Override
    public void onNetStatusChange() {
        sizeDecisionStrategy.onNetStatusChange();
    }
}
