/*
 * Extracts a face id from a reply shaped like {"result": {"value": ...}}, storing the nested
 * "value" string in faceId.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UserFaceBindVO extends BaseVO {

    private String faceId;

    public String getFaceId() {
        return faceId;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        String result = mJsonObject.getString("result");
        // A missing "result" stops here and leaves faceId null on a fresh instance; a present one
        // is parsed again as its own JSON object.
        if(result==null)
            return;
        JSONObject mResult = JSON.parseObject(new String(result));
        faceId = mResult.getString("value");
    }
}
