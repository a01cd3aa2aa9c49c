/*
 * Carries one post id, set in the constructor and read back through getPostId.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class CancelPostScoreEvent {
    private long postId;

    public CancelPostScoreEvent(long postId) {
        this.postId = postId;
    }

    public long getPostId() {
        return postId;
    }
}
