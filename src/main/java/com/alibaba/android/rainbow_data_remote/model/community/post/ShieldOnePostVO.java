/*
 * Response holder whose parseResponse ignores the body, adding no fields beyond BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class ShieldOnePostVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {
    }
}
