/*
 * Reads the data's "result" value as an Integer into count, so a result of "5" gives a count of 5.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class InviteCountVO extends BaseVO {

    private int count;

    public int getCount() {
        return count;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        String dataStr = data.getString("result");
        try {
            // A JSONException is logged and leaves count unchanged, which is 0 on a fresh
            // instance.
            count = JSON.parseObject(dataStr, Integer.class);
        } catch (JSONException e) {
            LogUtils.i("InviteCountVO", e.toString());
        }
    }
}
