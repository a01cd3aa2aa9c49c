/*
 * Extracts the id of an added face from a response whose result field is a JSON object string
 * holding it under "value".
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AddFaceVO extends BaseVO {
    private String faceId;

    public String getFaceId() {
        return faceId;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // result arrives as a string, so it is parsed again. If that parse gives null, the method
        // stops and faceId stays unset.
        JSONObject resultJson = JSON.parseObject(jsonObject.getString("result"));
        if (null == resultJson) {
            return;
        }
        faceId = resultJson.getString("value");
    }
}
