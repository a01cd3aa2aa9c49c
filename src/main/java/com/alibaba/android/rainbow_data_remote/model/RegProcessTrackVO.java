/*
 * No payload is read; the inherited flags and error fields alone describe the result.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class RegProcessTrackVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {}
}
