package com.alibaba.android.geography.biz.aoifeed;

import h.b.b.b.a_2;

import org.aspectj.lang.c_2;

/**
 * Forwards the two stored arguments to TopicFeedActivity.openCamera and returns no result.
 */
public class TopicFeedInvoker extends a_2 {

    public TopicFeedInvoker(Object[] target) {

        super(target);
    }

    @Override
    public Object run(Object[] args) {

        // Slot 0 must hold a TopicFeedActivity, or the cast throws ClassCastException.
        TopicFeedActivity.openCamera((TopicFeedActivity) this.a_5[0], (c_2) this.a_5[1]);
        return null;
    }
}
