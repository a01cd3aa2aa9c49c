/*
 * Holds a post id with its aoiId, poiId and marked flag, all set once in the constructor and
 * exposed only through getters.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

public class PostLocationEvent {
    private long postId;
    private String aoiId;
    private String poiId;
    private boolean marked;

    public PostLocationEvent(long postId, String aoiId, String poiId, boolean marked) {
        this.postId = postId;
        this.aoiId = aoiId;
        this.poiId = poiId;
        this.marked = marked;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getPoiId() {
        return poiId;
    }

    public long getPostId() {
        return postId;
    }

    public boolean isMarked() {
        return marked;
    }
}
