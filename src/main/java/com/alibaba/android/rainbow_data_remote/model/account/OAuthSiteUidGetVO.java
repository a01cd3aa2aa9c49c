/*
 * Takes the data's "result" value as a string into faceId, which stays null when the data is null.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OAuthSiteUidGetVO extends BaseVO {

    private String faceId;

    public String getFaceId() {
        return faceId;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        // The data is serialized and parsed back before reading, so faceId receives the same
        // string that a direct read of "result" would give.
        String dataStr = data.toJSONString();
        JSONObject jsonObject = JSON.parseObject(new String(dataStr));
        faceId = jsonObject.getString("result");
    }
}
