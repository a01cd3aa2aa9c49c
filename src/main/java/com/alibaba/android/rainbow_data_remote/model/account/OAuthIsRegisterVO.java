/*
 * Reads whether an account is registered from the "value" boolean inside the JSON text under
 * "result".
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OAuthIsRegisterVO extends BaseVO {
    private boolean register;

    public boolean isRegister() {
        return register;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        // The data is serialized and reparsed, then the "result" string is parsed again as an
        // object; for example, a result of {"value":true} sets register to true.
        String dataStr = data.toJSONString();
        JSONObject jsonObject = JSON.parseObject(new String(dataStr));
        String result = jsonObject.getString("result");
        JSONObject object = JSON.parseObject(new String(result));
        register = object.getBoolean("value");
    }
}
