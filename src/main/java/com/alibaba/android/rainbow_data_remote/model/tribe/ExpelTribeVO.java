/*
 * Handles the response to removing a user from a tribe. parseResponse reads the "result" entry
 * from a copy of the payload parsed again, does not store it, and the class has no fields.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 用户踢出群
 */
public class ExpelTribeVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        String json = data.toJSONString();
        JSONObject root = JSON.parseObject(new String(json));
        String result = root.getString("result");

    }
}
