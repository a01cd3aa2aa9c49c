/*
 * Holds a score call's listener, mood, boxed flag and join point and, when UserInfoAspect runs it,
 * forwards them to FeedScoreListener.addScoreIfAllowed.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ScoreCallClosure extends AroundClosure {


    public ScoreCallClosure(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = getState();

        // The indices follow the array built in FeedScoreListener.call, and
        // Conversions.booleanValue unboxes the flag.
        FeedScoreListener.addScoreIfAllowed((FeedScoreListener) state[0], (String) state[1], Conversions.booleanValue(state[2]), (JoinPoint) state[3]);

        return null;
    }
}
