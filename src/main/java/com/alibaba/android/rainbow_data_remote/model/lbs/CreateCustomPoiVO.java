/*
 * Stores the string under the response's "result" key as id; setId also lets callers assign it
 * directly.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * Title: CreateCustomPoiVO
 */
public class CreateCustomPoiVO extends BaseVO {
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        // getString gives null when "result" is absent and returns a non-string value in its text
        // form.
        this.id = result.getString("result");
    }

    public void setId(String id) {
        this.id = id;
    }
}
