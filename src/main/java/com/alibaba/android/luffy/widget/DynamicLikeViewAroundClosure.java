package com.alibaba.android.luffy.widget;

import h.b.b.b.a_2;
import h.b.b.b.e_2;

import org.aspectj.lang.c_2;

/**
 * Unpacks state in fixed order: target, unboxed int, join point. Always returns null.
 */
public class DynamicLikeViewAroundClosure extends a_2 {
    public DynamicLikeViewAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] _state) {
        Object _this = this.a_5[0];
        int value = e_2.intValue(this.a_5[1]);
        c_2 joinPoint = (c_2) this.a_5[2];
        DynamicLikeView.startSelectedAnim((DynamicLikeView) _this, value, joinPoint);
        return null;
    }
}
