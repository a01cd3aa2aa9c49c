/*
 * Pairs a post's comments with its scores and keeps a total for each, with no logic beyond getters
 * and setters.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;
import java.util.List;

public class CommentAndScoreModel implements Serializable {
    /**
     * The totals are separate fields, not the sizes of the lists, and nothing here keeps the two
     * in step, so a total can differ from the number of items held.
     */
    private long commentTotal;
    private List<PostCommentModel> comments;
    private long scoreTotal;
    private List<PostScoreModel> scores;

    public long getCommentTotal() {
        return commentTotal;
    }
    public List<PostCommentModel> getComments() {
        return comments;
    }
    public long getScoreTotal() {
        return scoreTotal;
    }
    public List<PostScoreModel> getScores() {
        return scores;
    }
    public void setCommentTotal(final long commentTotal) {
        this.commentTotal = commentTotal;
    }
    public void setComments(final List<PostCommentModel> comments) {
        this.comments = comments;
    }
    public void setScoreTotal(final long scoreTotal) {
        this.scoreTotal = scoreTotal;
    }
    public void setScores(final List<PostScoreModel> scores) {
        this.scores = scores;
    }
}
