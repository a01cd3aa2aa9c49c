package com.alibaba.android.luffy.biz.effectcamera.utils;

/**
 * Callbacks of the filter and makeup data managers.
 */
public class FilterDataCallbacks {

    /** Told when a manager's item list has been (re)loaded. */
    public interface MakeupUpdateCallback {
        void requestCompleted();
    }
}
