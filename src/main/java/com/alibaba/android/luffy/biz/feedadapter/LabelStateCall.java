package com.alibaba.android.luffy.biz.feedadapter;

import aspect.runtime.support.internal.AttachmentItem;
import aspect.runtime.support.internal.MessageRecord;

import org.aspectj.lang.c_2;

/**
 * Forwards the four captured arguments to BaseUserPostViewHolder.applyScore, unboxing entry 2 to
 * boolean. The args passed to run are unused, and it always returns null.
 */
public class LabelStateCall extends AttachmentItem {
    public LabelStateCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] argsArray = this.capturedArgs;
        FeedItemActions.BaseUserPostViewHolder.applyScore((FeedItemActions.BaseUserPostViewHolder) argsArray[0], (String) argsArray[1], MessageRecord.booleanValue(argsArray[2]), (c_2) argsArray[3]);
        return null;
    }
}
