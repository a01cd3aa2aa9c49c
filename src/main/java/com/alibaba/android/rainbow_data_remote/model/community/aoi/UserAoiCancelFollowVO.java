/*
 * Response holder for cancelling an aoi follow; parseResponse reads nothing, so the response body
 * is not stored here.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class UserAoiCancelFollowVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject o) {

    }
}
