/*
 * Reports whether the response marks the avatar as invalid, using a JSON object carried as a
 * string under "result".
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AvatarOverrallGetVO extends BaseVO {
    private boolean result = false;

    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        // The result is a string that is parsed a second time. For a result of
        // {"avatar_invalid":true}, result becomes true; a missing or empty string, or a missing
        // key, leaves it false.
        String resultStr = data.getString("result");
        if (TextUtils.isEmpty(resultStr)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(resultStr);
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.containsKey("avatar_invalid")) {
            this.result = jsonObject.getBoolean("avatar_invalid");
        }
    }
}
