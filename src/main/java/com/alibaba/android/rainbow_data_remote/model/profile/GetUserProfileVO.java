/*
 * Extracts one string, the "value" field of the object under "result", and exposes it through
 * getResult. It stays null when the response or its "result" entry is missing.
 */
package com.alibaba.android.rainbow_data_remote.model.profile;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetUserProfileVO extends BaseVO {

    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if(response == null) {
            return;
        }

        String resultStr = response.getString("result");
        if(resultStr == null) {
            return;
        }

        // getString gives the nested result as JSON text, so it is parsed into its own object
        // before "value" is read.
        JSONObject resultObj = JSON.parseObject(new String(resultStr));
        result = resultObj.getString("value");

    }
}
