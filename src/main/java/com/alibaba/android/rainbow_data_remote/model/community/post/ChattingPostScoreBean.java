/*
 * Holds one scoring record for a post: the post id, the sender who receives the score, the score
 * given and how many times the post has been scored. It has plain getters and setters and no
 * checks on any value.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class ChattingPostScoreBean implements Serializable {
    private long postId; //动态Id
    private long senderId; //动态发出人，要收分的人
    private int  sentScore; //给该动态发出人分数
    private int totalScore;//这条动态总的收分次数

    public long getPostId() {
        return postId;
    }
    public long getSenderId() {
        return senderId;
    }
    public int getSentScore() {
        return sentScore;
    }
    public int getTotalScore() {
        return totalScore;
    }
    public void setPostId(final long postId) {
        this.postId = postId;
    }
    public void setSenderId(final long senderId) {
        this.senderId = senderId;
    }
    public void setSentScore(final int sentScore) {
        this.sentScore = sentScore;
    }
    public void setTotalScore(final int totalScore) {
        this.totalScore = totalScore;
    }

}
