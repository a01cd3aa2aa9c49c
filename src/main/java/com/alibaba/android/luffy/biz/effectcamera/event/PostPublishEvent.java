package com.alibaba.android.luffy.biz.effectcamera.event;

import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

/**
 * Tells how a publish ended: success, the post made from the server's answer (null on failure),
 * the request it was made from, an error code and the score the post earned.
 */
public class PostPublishEvent {

    public final boolean success;

    public final PostModel post;

    public final PublishRequest request;

    public final String errorCode;

    private int score;

    private String scoreType;

    public PostPublishEvent(boolean success, PostModel post, PublishRequest request, String errorCode) {
        this.success = success;
        this.post = post;
        this.request = request;
        this.errorCode = errorCode;
    }

    public void setScoreInfo(int score, String scoreType) {
        this.score = score;
        this.scoreType = scoreType;
    }

    public int getScore() {
        return score;
    }

    public String getScoreType() {
        return scoreType;
    }

    @Override
    public String toString() {
        return "PostPublishEvent{success=" + success + ", post=" + post + ", errorCode=" + errorCode
                + ", score=" + score + ", scoreType=" + scoreType + "}";
    }
}
