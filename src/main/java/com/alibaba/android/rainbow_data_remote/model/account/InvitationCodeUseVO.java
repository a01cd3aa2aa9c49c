/*
 * Parses nothing; the inherited flags and error fields alone carry the response outcome.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class InvitationCodeUseVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {

    }
}
