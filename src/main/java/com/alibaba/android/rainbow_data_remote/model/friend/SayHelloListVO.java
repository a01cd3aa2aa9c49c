/*
 * Keeps the "result" member of a reply as raw text for the caller to parse, reading it from a
 * reparsed copy of the body.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SayHelloListVO extends BaseVO {
    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        // A missing key stores null, replacing any earlier value.
        String result = mJsonObject.getString("result");
        this.result = result;
    }
}
