/*
 * AspectJ around closure whose run method takes the target container, an int value and the join
 * point from state slots 0, 1 and 2. It passes them to FeedMediaPagerContainer.doubleClickLike and
 * returns null.
 */
package com.alibaba.android.luffy.widget;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class FeedMediaIntAroundClosure extends AroundClosure {
    public FeedMediaIntAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        Object _this = this.state[0];
        // The int arrives boxed in the state array, and Conversions.intValue unboxes it.
        int value = Conversions.intValue(this.state[1]);
        JoinPoint joinPoint = (JoinPoint) this.state[2];
        FeedMediaPagerContainer.doubleClickLike((FeedMediaPagerContainer) _this, value, joinPoint);
        return null;
    }
}
