/*
 * Serializable page of world-feed posts together with a count of new posts.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.io.Serializable;
import java.util.List;

/**
 * 世界 列表 对象
 */
public class WorldPostListBean implements Serializable {
    private int newPostCount;
    /**
     * The list is null until set, and it is stored and returned as the same object, so a caller's
     * changes to it show up here.
     */
    private List<FeedPostBean> feedPostDetailModelList;

    public List<FeedPostBean> getFeedPostDetailModelList() {
        return feedPostDetailModelList;
    }

    public int getNewPostCount() {
        return newPostCount;
    }

    public void setFeedPostDetailModelList(List<FeedPostBean> feedPostDetailModelList) {
        this.feedPostDetailModelList = feedPostDetailModelList;
    }

    public void setNewPostCount(int newPostCount) {
        this.newPostCount = newPostCount;
    }
}
