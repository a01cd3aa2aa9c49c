/*
 * Groups the feed posts of one live session with its sender id, comment count and score count. The
 * post list is stored and returned as the same reference, so callers that change it change the
 * bean's list.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 *     liveId: live Id
 *     senderId: 创建post的用户id
 *     commentCount: 评论数
 *     scoreCount: 点赞数
 *     postModelList: 该session下所有的post model
 * </pre>
 */
public class LiveFeedPostModel implements Serializable {
    private long liveId;
    private long senderId;
    /**
     * These counts are ints and are not derived from feedPostModelList; they hold whatever was
     * set.
     */
    private int commentCount;
    private int scoreCount;
    private List<FeedPostBean> feedPostModelList;

    public int getCommentCount() {
        return commentCount;
    }

    public List<FeedPostBean> getFeedPostModelList() {
        return feedPostModelList;
    }

    public long getLiveId() {
        return liveId;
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

    public void setFeedPostModelList(List<FeedPostBean> feedPostModelList) {
        this.feedPostModelList = feedPostModelList;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    /**
     * Prints under the label FeedLivePostDetailModel and the key postModelList. These names differ
     * from this class and its field, so log searches need those strings.
     */
    @Override
    public String toString() {
        return "FeedLivePostDetailModel{" +
                "liveId=" + liveId +
                ", senderId=" + senderId +
                ", commentCount=" + commentCount +
                ", scoreCount=" + scoreCount +
                ", postModelList=" + feedPostModelList +
                '}';
    }
}
