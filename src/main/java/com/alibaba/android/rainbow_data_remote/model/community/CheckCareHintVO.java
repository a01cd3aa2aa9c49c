/*
 * Keeps the boolean "result" of a response for getResult.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CheckCareHintVO extends BaseVO{

    private boolean result;

    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject==null){
            return;
        }
        // getBooleanValue yields false when "result" is absent, so a missing value reads the same
        // as an explicit false.
        result = jsonObject.getBooleanValue("result");
    }
}
