/*
 * Reads the boolean under "result"; unlike similar flags, it defaults to true, so null data
 * reports the service as enabled.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class InvitationCodeServiceEnableVO extends BaseVO {

    private boolean result = true;

    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        result = data.getBoolean("result");
    }

}
