/*
 * Handles the response to editing tribe info. parseResponse parses a copy of the payload again and
 * reads its "result" entry but stores nothing, so the class carries no parsed data.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 用户修改群信息
 */
public class UpdateTribeVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        String json = data.toJSONString();
        JSONObject root = JSON.parseObject(new String(json));
        String result = root.getString("result");

        TextUtils.isEmpty(result);
    }
}
