/*
 * Ignores the response body; success is judged only from the inherited flags and error fields.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class SetUserSettingVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {}
}
