package com.alibaba.android.luffy.biz.feedadapter;

import aspect.runtime.support.internal.AttachmentItem;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import org.aspectj.lang.c_2;

/**
 * Forwards the three captured arguments, in order, to AoiFeedAdapter.handleLikeClicked. Run
 * ignores its own args and always returns null.
 */
public class PostActionCall extends AttachmentItem {
    public PostActionCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] argsArray = this.capturedArgs;
        AoiFeedAdapter.handleLikeClicked((AoiFeedAdapter) argsArray[0], (FeedPostBean) argsArray[1], (c_2) argsArray[2]);
        return null;
    }
}
