/*
 * Reads no payload, leaving only the inherited success flags and error fields to describe the
 * result.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class InvitationCodeValidateVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject data) {
    }

}
