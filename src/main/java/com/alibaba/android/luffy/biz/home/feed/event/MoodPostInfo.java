/*
 * Pairs a post id with a mood string. Both are set in the constructor and read back through
 * getters.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class MoodPostInfo {
    private long postId;

    private String mood;

    public MoodPostInfo(long postId, String mood) {
        this.postId = postId;
        this.mood = mood;
    }

    public String getMood() {
        return mood;
    }

    public long getPostId() {
        return postId;
    }
}
