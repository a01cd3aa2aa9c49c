/*
 * Wraps four captured arguments and, when run, passes them to BaseUserPostViewHolder.applyScore,
 * unboxing the third one to boolean.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class ApplyScoreCall extends AroundClosure {
    public ApplyScoreCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // run ignores its own args and always uses the state array captured by the constructor, in
        // the same order.
        Object[] argsArray = this.state;
        FenceFeedAdapter.BaseUserPostViewHolder.applyScore((FenceFeedAdapter.BaseUserPostViewHolder) argsArray[0], (String) argsArray[1], Conversions.booleanValue(argsArray[2]), (JoinPoint) argsArray[3]);
        return null;
    }
}
