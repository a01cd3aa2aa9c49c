/*
 * Reads one boolean "result" flag from a label-blacklist check response and exposes it through
 * getResult.
 */
package com.alibaba.android.rainbow_data_remote.model.setting;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class CheckLabelBlackedVO extends BaseVO {
    private boolean result;


    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        // A null payload returns early, leaving result as it was.
        if (data == null) return;
        try {
            // If the key is absent, result keeps its prior value, which is false on a new object.
            if (data.containsKey("result")) {
                result = data.getBoolean("result");
            }
        } catch (Exception exception) {
            // A value that cannot be turned into a boolean ends up here: it is logged, and result
            // is left unchanged.
            exception.printStackTrace();
            LogUtils.error("CheckLabelBlackedVO", "error = " + exception.getMessage());
        }
    }
}
