package com.alibaba.mobileim.kit.photodeal;

/**
 * Tells whether the editor has finished loading its picture (set by the ActionImageView).
 */
public class FinishWatcher {

    private volatile boolean mFinished;

    public boolean isFinished() {
        return mFinished;
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }
}
