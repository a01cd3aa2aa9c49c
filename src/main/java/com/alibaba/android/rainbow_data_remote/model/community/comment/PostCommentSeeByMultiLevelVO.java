/*
 * Decodes the "result" string into one PostMultiLevelCommentModel that holds a post's multi-level
 * comments, which getCommentModel exposes.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMultiLevelCommentModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PostCommentSeeByMultiLevelVO extends BaseVO {
    private PostMultiLevelCommentModel commentModel;

    public PostMultiLevelCommentModel getCommentModel() {
        return commentModel;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Decoding errors are logged at error level and swallowed, so commentModel keeps its prior
        // value, which is null on a fresh instance; callers must handle null.
        try {

            commentModel = JSON.parseObject(jsonObject.getString("result"), PostMultiLevelCommentModel.class);
        } catch (Exception e) {
            LogUtils.error("PostCommentSeeByMultiLevelVO","parse comments error: " + e);
        }
    }
}
