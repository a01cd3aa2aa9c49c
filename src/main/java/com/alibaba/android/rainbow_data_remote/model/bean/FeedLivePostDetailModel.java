/*
 * Groups a list of PostModel with a live id, a sender id, and comment and score counts as
 * Serializable state, and toString renders all five.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.io.Serializable;
import java.util.List;

public class FeedLivePostDetailModel implements Serializable {
    /**
     * Stores whatever list it is given, with no copy and no null check.
     */
    private List<PostModel> postModelList;
    private int commentCount;
    private int scoreCount;
    private long liveId;
    private long senderId;

    public int getCommentCount() {
        return commentCount;
    }
    /**
     * liveId and senderId are longs that start at 0 until their setters run.
     */
    public long getLiveId() {
        return liveId;
    }
    public List<PostModel> getPostModelList() {
        return postModelList;
    }
    public int getScoreCount() {
        return scoreCount;
    }
    public long getSenderId() {
        return senderId;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }
    public void setPostModelList(List<PostModel> postModelList) {
        this.postModelList = postModelList;
    }
    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }
    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    @Override
    public String toString() {
        // Prints the list through the list's own toString, so the output grows with the number of
        // posts. A null list prints as null.
        return "FeedLivePostDetailModel{" +
                "liveId=" + liveId +
                ", senderId=" + senderId +
                ", commentCount=" + commentCount +
                ", scoreCount=" + scoreCount +
                ", postModelList=" + postModelList +
                '}';
    }
}
