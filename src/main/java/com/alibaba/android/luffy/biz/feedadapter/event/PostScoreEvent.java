/*
 * Pairs a post id with a list of PostScoreModel entries, both in final fields.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;

import java.util.ArrayList;

public class PostScoreEvent {
    private final ArrayList<PostScoreModel> scoreList;
    private final long postId;

    /**
     * The id comes first and the list second; the list reference is stored as given, not copied,
     * so later changes by the sender are seen by readers.
     */
    public PostScoreEvent(long storeID, ArrayList<PostScoreModel> list) {
        scoreList = list;
        postId = storeID;
    }

    public long getPostID() {
        return postId;
    }

    public ArrayList<PostScoreModel> getScoreList() {
        return scoreList;
    }
}
