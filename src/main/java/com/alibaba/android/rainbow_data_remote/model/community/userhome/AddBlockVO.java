/*
 * Turns a server reply into a single success flag that callers read through isSuccess().
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/***
 * 屏蔽TA接口
 *
 */
public class AddBlockVO extends BaseVO {
    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String data = result.getString("result");
        // Null or empty text keeps false. Any casing of success counts, e.g. "SUCCESS" lowercases
        // to a match, while "ok" does not.
        if (!TextUtils.isEmpty(data) && data.toLowerCase().equals("success")) {
            success = true;
        }
    }
}
