/*
 * The closure that onMoodSelected hands to UserInfoAspect; running it applies the picked mood to
 * the current post of the container that built it.
 */
package com.alibaba.android.luffy.widget;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

/**
 * Unpacks state in fixed order: target, mood string, join point. Calls moodSelectBody.
 */
public class FeedMediaMoodSelectedClosure extends AroundClosure {
    public FeedMediaMoodSelectedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        // run's own argument is not used; all values come from the constructor's array, so a
        // different order fails with a ClassCastException.
        Object _this = this.state[0];
        String mood = (String) this.state[1];
        JoinPoint joinPoint = (JoinPoint) this.state[2];
        FeedMediaPagerContainer.moodSelectBody((FeedMediaPagerContainer) _this, mood, joinPoint);
        // Returns null because the body it calls returns nothing.
        return null;
    }
}
