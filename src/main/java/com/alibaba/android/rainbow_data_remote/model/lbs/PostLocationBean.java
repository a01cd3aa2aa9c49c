/*
 * Serializable holder with plain accessors and no checks; an unset postId reads 0 and references
 * read null.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import java.io.Serializable;

/**
 * A post shown on the map at its location {longitude, latitude}.
 */
public class PostLocationBean implements Serializable {
    private long postId;
    private String aoiId;
    private String coverUrl;
    /**
     * Unlike AoiBean, no guarded longitude or latitude getters exist here, so callers index the
     * array themselves and must handle null or short arrays.
     */
    private Double[] loc;

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getAoiId() {
        return aoiId;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Double[] getLoc() {
        return loc;
    }

    public void setLoc(Double[] loc) {
        this.loc = loc;
    }
}
