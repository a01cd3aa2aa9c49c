package com.alibaba.android.luffy.biz.feedadapter;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import com.airbnb.lottie.LottieAnimationView;

import org.aspectj.lang.JoinPoint;

/**
 * Calls FenceFeedAdapter.playLikeAnimation with the arguments captured at construction, in that
 * order. Entries 3 and 5 are unboxed to int and boolean. Run's own args are ignored.
 */
public class LottieAnimationCall extends AroundClosure {
    public LottieAnimationCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] argsArray = this.state;
        FenceFeedAdapter.playLikeAnimation((FenceFeedAdapter) argsArray[0], (String) argsArray[1], (LottieAnimationView) argsArray[2], Conversions.intValue(argsArray[3]), (FeedRecycleViewAdapter.LikeAnimationListener) argsArray[4], Conversions.booleanValue(argsArray[5]), (JoinPoint) argsArray[6]);
        return null;
    }
}
