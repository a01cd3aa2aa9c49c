/*
 * Has a public no-argument constructor, as BaseVO's reflective factory needs, and parses no
 * payload from the response.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class OAuthFastLoginVO extends BaseVO {

    public OAuthFastLoginVO() {
    }

    @Override
    public void parseResponse(JSONObject data) {

    }
}
