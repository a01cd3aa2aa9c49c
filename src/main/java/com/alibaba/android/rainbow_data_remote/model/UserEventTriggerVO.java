/*
 * Parses no fields; only the inherited success flags and error details describe the outcome.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class UserEventTriggerVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {}
}
