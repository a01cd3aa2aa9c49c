/*
 * Holds one post id, set at construction and read through getPostId.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

public class PostIdEvent {
    private long postId;

    public PostIdEvent(long postId) {
        this.postId = postId;
    }

    public long getPostId() {
        return postId;
    }
}
