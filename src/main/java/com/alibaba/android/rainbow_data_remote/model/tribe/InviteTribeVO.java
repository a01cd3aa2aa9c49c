/*
 * Parses the response to inviting others into a tribe. The "result" entry is read as a list of
 * strings through JsonParseUtil and returned by getResult.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 邀请他人加入群
 */
public class InviteTribeVO extends BaseVO {
    private List<String> result;

    public List<String> getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        String json = data.toJSONString();
        JSONObject root = JSON.parseObject(new String(json));
        // The payload is serialized and parsed again, then "result" is taken as JSON text.
        String jsonStr = root.getString("result");

        // Null or "" leaves the result list unchanged, which is null on a new object.
        if (!TextUtils.isEmpty(jsonStr)) {
            result = JsonParseUtil.parserJsonArray(String.class, jsonStr);
        }
    }
}
