/*
 * Holds one final boolean, set at construction and read through isUnregDetectGuide.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

public class UnregDetectGuideEvent {

    private final boolean unregDetectGuide;

    public UnregDetectGuideEvent(boolean unregDetectGuide) {
        this.unregDetectGuide = unregDetectGuide;
    }

    public boolean isUnregDetectGuide() {
        return unregDetectGuide;
    }
}
