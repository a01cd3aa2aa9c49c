/*
 * Decodes the "result" string into a single RefreshPostCommentsBean, which pairs a count with a
 * list of post comments.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RefreshPostCommentVO extends BaseVO {
    private RefreshPostCommentsBean commentsBean;

    public RefreshPostCommentsBean getCommentsBean() {
        return commentsBean;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // There is no try here, so malformed JSON propagates to whoever calls parseResponse.
        commentsBean = JSON.parseObject(jsonObject.getString("result"), RefreshPostCommentsBean.class);

    }
}
