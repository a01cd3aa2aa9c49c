/*
 * Holds a post id and its visibility, which is kept as a String rather than a boolean; both are
 * fixed at construction.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

public class PostVisibilityEvent {
    private long postId;
    private String visible;

    public PostVisibilityEvent(long postId, String visible) {
        this.postId = postId;
        this.visible = visible;
    }

    public long getPostId() {
        return postId;
    }

    public String getVisible() {
        return visible;
    }
}
