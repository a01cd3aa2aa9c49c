package com.alibaba.android.luffy.widget;

import h.b.b.b.a_2;

import org.aspectj.lang.c_2;

/**
 * Unpacks state in fixed order: target, media data, join point. Always returns null.
 */
public class ChattingMediaPagerAroundClosure extends a_2 {
    public ChattingMediaPagerAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        Object _this = this.a_5[0];
        Object mediaData = this.a_5[1];
        c_2 joinPoint = (c_2) this.a_5[2];
        ChattingMediaPagerContainer.startFaceDetection((ChattingMediaPagerContainer) _this, (MediaData) mediaData, joinPoint);
        return null;
    }
}
