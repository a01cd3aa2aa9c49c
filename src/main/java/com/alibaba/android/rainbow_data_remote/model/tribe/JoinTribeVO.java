/*
 * Response model for joining a tribe; parseResponse reads nothing, and the class adds no fields.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class JoinTribeVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {
    }
}
