/*
 * Serializable bean that RefreshPostCommentVO fills from the reply, pairing an int count with a
 * list of PostCommentModel items through setters that fastjson calls.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;

import java.io.Serializable;
import java.util.List;

public class RefreshPostCommentsBean implements Serializable {

    /**
     * The count is read from the reply as given, and nothing here ties it to the list's size.
     */
    private int count;
    private List<PostCommentModel> postCommentModels;

    public int getCount() {
        return count;
    }

    public List<PostCommentModel> getPostCommentModels() {
        return postCommentModels;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPostCommentModels(List<PostCommentModel> postCommentModels) {
        this.postCommentModels = postCommentModels;
    }
}
