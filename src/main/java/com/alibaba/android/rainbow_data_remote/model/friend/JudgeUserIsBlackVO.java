/*
 * Reads a boolean "result" from a reply into a primitive flag returned by getResult.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JudgeUserIsBlackVO extends BaseVO{

    private boolean result;

    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        // The boxed value comes from a reparsed copy of the body and is unboxed into the primitive
        // field, which starts as false.
        boolean result = mJsonObject.getBoolean("result"); //true 或者false
        this.result = result;
    }
}
