package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * Whether the user may send messages now; when not, the kind of ban and its reason. Read from the
 * "result" object (allow, forbidType, forbidReason); a missing result allows sending.
 */
public class AllowSendMessageVO extends BaseVO {
    private boolean allow = true;
    private int forbidType;
    private String forbidReason;

    public boolean isAllow() {
        return allow;
    }

    public int getForbidType() {
        return forbidType;
    }

    public String getForbidReason() {
        return forbidReason;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            return;
        }
        JSONObject result = response.getJSONObject("result");
        if (result == null) {
            return;
        }
        if (result.containsKey("allow")) {
            allow = result.getBooleanValue("allow");
        }
        forbidType = result.getIntValue("forbidType");
        forbidReason = result.getString("forbidReason");
    }
}
