/*
 * Ignores the body; the result is judged only by the inherited transport and business flags and
 * the error fields.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class FollowUpRegistryVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {}
}
