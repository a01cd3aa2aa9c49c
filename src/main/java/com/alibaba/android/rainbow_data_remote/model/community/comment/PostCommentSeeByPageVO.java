/*
 * Decodes the "result" string directly into a list of PostCommentModel entries for a post's
 * comments.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class PostCommentSeeByPageVO extends BaseVO {

    /**
     * These fields are package-private, so classes in this package can read or set them without
     * the getters.
     */
    List<PostCommentModel> commentList;
    long nextCursor;

    public List<PostCommentModel> getCommentList() {
        return commentList;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Result is the whole list, not an object with a "values" field as in the cursor-paged
        // models.
        commentList = JSON.parseObject(jsonObject.getString("result"), new TypeReference<List<PostCommentModel>>() {
        });
    }
}
