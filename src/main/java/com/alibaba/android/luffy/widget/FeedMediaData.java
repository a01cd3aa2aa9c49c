/*
 * Media item for the feed that adds to MediaData the post and topic models it belongs to, post and
 * live ids, a live flag and its position within a group. It only holds values: setters store them
 * unchecked, and nothing keeps the live flag, liveId and postId consistent.
 */
package com.alibaba.android.luffy.widget;

import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

public class FeedMediaData extends MediaData {
    private PostModel postModel;
    private PostTopicBean topicModel;
    private long postId;
    private long liveId;
    private boolean live;
    /**
     * Index of this item within its group, with groupSize as the group's length; stored as given
     * with no range check.
     */
    private int groupIndex;
    private int groupSize;

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public long getLiveId() {
        return liveId;
    }

    public long getPostId() {
        return postId;
    }

    public PostModel getPostModel() {
        return postModel;
    }

    public PostTopicBean getTopicModel() {
        return topicModel;
    }

    public boolean isLive() {
        return live;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setPostModel(PostModel postModel) {
        this.postModel = postModel;
    }

    public void setTopicModel(PostTopicBean topicModel) {
        this.topicModel = topicModel;
    }
}
