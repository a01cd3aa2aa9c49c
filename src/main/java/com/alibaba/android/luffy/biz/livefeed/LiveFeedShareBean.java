/*
 * Serializable carrier for sharing a live session. LiveFeedActivity.sharePosts fills it from the
 * first loaded post, the latest score and comment totals, and the intent's sender and live ids. It
 * then hands it to a PublishRequest through setForwardLiveBean. It holds plain fields with getters
 * and setters and no logic. The comment total is a long while the score total is an int, and the
 * setters take the same types.
 */
package com.alibaba.android.luffy.biz.livefeed;

import java.io.Serializable;

public class LiveFeedShareBean implements Serializable {

    private String aoiName;
    private String aoiCity;
    private String aoiPic;
    private String avatar;
    private long commentCount;
    private long liveId;
    private String name;
    private long postId;
    private int scoreCount;
    private long senderId;

    /**
     * A JSON string of a ChattingPostBrief list, with at most four cover previews, as built by
     * sharePosts.
     */
    private String postList;

    public String getAoiCity() {
        return aoiCity;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAoiPic() {
        return aoiPic;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getLiveId() {
        return liveId;
    }

    public String getName() {
        return name;
    }

    public long getPostId() {
        return postId;
    }

    public String getPostList() {
        return postList;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setAoiCity(String aoiCity) {
        this.aoiCity = aoiCity;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAoiPic(String aoiPic) {
        this.aoiPic = aoiPic;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setPostList(String postList) {
        this.postList = postList;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }
}
