/*
 * Pairs a post ID with that post's PostScoreModel list, both fixed at construction.
 */
package com.alibaba.android.luffy.biz.feedadapter.events;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;

import java.util.ArrayList;

/**
 *
 * 评分列表更新事件
 */
public class ScoreListUpdateEvent {
    private final ArrayList<PostScoreModel> scoreList;
    private final long postID;
    /**
     * The list is kept by reference, so later changes to it show through getScoreList.
     */
    public ScoreListUpdateEvent(long id,ArrayList<PostScoreModel> beans){
        scoreList  = beans;
        postID  = id;
    }
    public ArrayList<PostScoreModel> getScoreList(){
        return scoreList;
    }

    public long getPostID() {
        return postID;
    }
}
