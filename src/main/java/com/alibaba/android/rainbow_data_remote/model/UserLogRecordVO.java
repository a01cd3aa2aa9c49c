/*
 * Stores the entire data object, re-serialized to a JSON string, in response; null data leaves it
 * null.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class UserLogRecordVO extends BaseVO {

    private String response;

    public String getResponse() {
        return response;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        this.response = data.toJSONString();
    }
}
