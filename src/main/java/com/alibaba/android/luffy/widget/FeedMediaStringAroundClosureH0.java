package com.alibaba.android.luffy.widget;

import h.b.b.b.a_2;

import org.aspectj.lang.c_2;

/**
 * Unpacks state in fixed order: target, mood string, join point. Calls likeWithMoodBody.
 */
public class FeedMediaStringAroundClosureH0 extends a_2 {
    public FeedMediaStringAroundClosureH0(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        Object _this = this.a_5[0];
        String mood = (String) this.a_5[1];
        c_2 joinPoint = (c_2) this.a_5[2];
        FeedMediaPagerContainer.likeWithMoodBody((FeedMediaPagerContainer) _this, mood, joinPoint);
        return null;
    }
}
