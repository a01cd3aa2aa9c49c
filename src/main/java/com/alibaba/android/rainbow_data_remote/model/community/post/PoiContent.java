/*
 * Holds a point of interest's cover string, name and post count as plain Serializable fields, with
 * getters and setters and no validation.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class PoiContent implements Serializable {

    private String cover;
    private String name;
    private int postCount;

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
