/*
 * Reads two user settings from the object under "result" and turns each into a boolean. Both
 * default to false when the response or its "result" object is absent.
 */
package com.alibaba.android.rainbow_data_remote.model.profile;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class UserSettingGetVO extends BaseVO {

    private boolean msgRemind;
    private boolean onlyWifiAutoplay;

    public boolean isMsgRemind() {
        return msgRemind;
    }

    public boolean isOnlyWifiAutoplay() {
        return onlyWifiAutoplay;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if(response == null) {
            return;
        }

        JSONObject result = response.getJSONObject("result");
        if(result == null) {
            return;
        }


        // Only the exact string "Y" gives true, so a missing key, null, "y" or "N" all leave the
        // flag false.
        String msg = result.getString("isMsgRemind");
        msgRemind =  "Y".equals(msg);

        String wifi = result.getString("onlyWifiAutoplay");
        onlyWifiAutoplay = "Y".equals(wifi);
    }
}
