/*
 * AspectJ around closure that replays one call. Its run method ignores its argument and reads the
 * target container, the media data and the join point from state slots 0, 1 and 2. It passes them
 * to ChattingMediaPagerContainer.startFaceDetection and returns null.
 */
package com.alibaba.android.luffy.widget;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class ChattingMediaPagerAroundClosure extends AroundClosure {
    public ChattingMediaPagerAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        Object _this = this.state[0];
        Object mediaData = this.state[1];
        JoinPoint joinPoint = (JoinPoint) this.state[2];
        ChattingMediaPagerContainer.startFaceDetection((ChattingMediaPagerContainer) _this, (MediaData) mediaData, joinPoint);
        return null;
    }
}
