/*
 * Parses the id of a newly sent comment from the reply's "result" string and exposes it as a long.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class CommentSendVO extends BaseVO {

    private long commentId;
    public long getCommentId() {
        return commentId;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String commentIdText = jsonObject.getString("result");
        // A missing or non-numeric result throws inside the try and is only logged, so commentId
        // stays 0 on a fresh instance; for example "12345" yields 12345.
        try {
            commentId = Long.parseLong(commentIdText);
            LogUtils.info("CommentSendVO","commentId " + commentId);
        } catch (Exception e) {
            LogUtils.info("CommentSendVO","error " + e.toString());
        }
    }
}
