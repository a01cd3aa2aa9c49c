/*
 * AspectJ around closure whose run method takes the target view, an int value and the join point
 * from state slots 0, 1 and 2. It hands them to DynamicLikeView.startSelectedAnim and returns
 * null.
 */
package com.alibaba.android.luffy.widget;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class DynamicLikeViewAroundClosure extends AroundClosure {
    public DynamicLikeViewAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        Object _this = this.state[0];
        // Conversions.intValue turns the object held in slot 1 back into a primitive int.
        int value = Conversions.intValue(this.state[1]);
        JoinPoint joinPoint = (JoinPoint) this.state[2];
        DynamicLikeView.startSelectedAnim((DynamicLikeView) _this, value, joinPoint);
        return null;
    }
}
