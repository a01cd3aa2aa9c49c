/*
 * Ignores the response payload; callers rely only on the inherited success and error state.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class LogRecordVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {}
}
