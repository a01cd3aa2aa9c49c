/*
 * parseResponse takes no data from the response, so this type adds no fields beyond what it
 * inherits.
 */
package com.alibaba.android.rainbow_data_remote.model.invite;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * Title: RewardCashOutVO
 */
public class RewardCashOutVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject result) {
    }
}
