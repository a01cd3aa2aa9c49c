/*
 * Holds the boolean under the data's "result" key; it stays false when the data is null.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class BoolDataVO extends BaseVO {
    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        success = data.getBooleanValue("result");
    }
}
