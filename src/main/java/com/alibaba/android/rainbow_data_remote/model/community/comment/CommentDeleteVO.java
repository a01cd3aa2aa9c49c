/*
 * Response model whose parseResponse ignores the reply body, so no result data is kept.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CommentDeleteVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {
    }
}
