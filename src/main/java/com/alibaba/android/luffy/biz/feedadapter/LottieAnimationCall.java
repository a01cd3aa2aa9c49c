package com.alibaba.android.luffy.biz.feedadapter;

import aspect.runtime.support.internal.AttachmentItem;
import aspect.runtime.support.internal.MessageRecord;

import com.airbnb.lottie.LottieAnimationView;

import org.aspectj.lang.c_2;

/**
 * Calls FeedItemActions.playLikeAnimation with the arguments captured at construction, in that
 * order. Entries 3 and 5 are unboxed to int and boolean. Run's own args are ignored.
 */
public class LottieAnimationCall extends AttachmentItem {
    public LottieAnimationCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] argsArray = this.capturedArgs;
        FeedItemActions.playLikeAnimation((FeedItemActions) argsArray[0], (String) argsArray[1], (LottieAnimationView) argsArray[2], MessageRecord.intValue(argsArray[3]), (FeedRecycleViewAdapter.LikeAnimationListener) argsArray[4], MessageRecord.booleanValue(argsArray[5]), (c_2) argsArray[6]);
        return null;
    }
}
