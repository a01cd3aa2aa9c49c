/*
 * Response model whose parseResponse ignores the JSON reply, leaving the instance with no parsed
 * data.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class UserAoiFollowVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
