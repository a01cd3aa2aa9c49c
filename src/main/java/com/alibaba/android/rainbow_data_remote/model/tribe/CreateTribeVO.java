/*
 * Parses the create-tribe response. The "result" entry is taken as JSON text and mapped to a
 * TribeInfo through JsonParseUtil.parserJsonObject, and getTribeInfo returns it.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 创建群
 */
public class CreateTribeVO extends BaseVO {
    private TribeInfo tribeInfo;

    public TribeInfo getTribeInfo() {
        return tribeInfo;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        String json = data.toJSONString();
        // Serializing and parsing again gives root as a separate JSONObject with the same content
        // as data.
        JSONObject root = JSON.parseObject(new String(json));
        String result = root.getString("result");
        // TextUtils.isEmpty is true for both null and "", so a missing or empty result leaves
        // tribeInfo unchanged, which is null on a new object.
        if (!TextUtils.isEmpty(result)) {
            // 创建的群信息获取
            tribeInfo = JsonParseUtil.parserJsonObject(TribeInfo.class, result);
        }
    }
}
