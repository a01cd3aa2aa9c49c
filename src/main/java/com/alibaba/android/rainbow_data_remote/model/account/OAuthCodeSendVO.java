/*
 * The explicit public no-argument constructor fits reflective creation in createVOByMtopResponse;
 * the payload itself is ignored.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class OAuthCodeSendVO extends BaseVO {

    public OAuthCodeSendVO() {
    }

    @Override
    public void parseResponse(JSONObject data) {

    }
}
