/*
 * Empty response model: parseResponse ignores the reply body, so an instance carries no parsed
 * fields.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * 确认用户关注某个aoi
 */

public class UserAoiFollowAoiVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {
    }
}
