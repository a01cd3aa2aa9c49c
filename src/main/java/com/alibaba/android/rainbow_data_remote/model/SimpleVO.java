/*
 * Stores the data's "result" value as a string; it stays null when the data or the key is missing.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 构建接口通用返回对象
 */
public class SimpleVO extends BaseVO{

    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        if (data.containsKey("result")) {
            result = data.getString("result");
        }
    }
}
