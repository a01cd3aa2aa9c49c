/*
 * Response model for removing a label from a blacklist; parseResponse reads nothing, and the class
 * adds no fields.
 */
package com.alibaba.android.rainbow_data_remote.model.setting;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class RemoveLabelBlackListVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject data) {

    }
}
