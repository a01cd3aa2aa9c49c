/*
 * Takes the boolean under the data's "result" key into result, which defaults to false when the
 * data is null.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class InvitationCodeRequireVO extends BaseVO {

    private boolean result;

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
