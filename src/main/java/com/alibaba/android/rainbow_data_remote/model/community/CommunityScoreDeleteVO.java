/*
 * Carries no parsed data, because parseResponse does nothing with the response passed in.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CommunityScoreDeleteVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
