package com.alibaba.android.luffy.biz.home.feed.event;

/**
 * Event carrying one post id, which cannot change after construction.
 */
public class PostIdHolder {
    private long postId;

    public PostIdHolder(long postId) {
        this.postId = postId;
    }

    public long getPostId() {
        return postId;
    }
}
