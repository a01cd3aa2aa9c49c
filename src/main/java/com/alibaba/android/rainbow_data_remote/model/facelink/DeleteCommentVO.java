/*
 * Response model with an empty parseResponse, so no response data is stored here.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class DeleteCommentVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
