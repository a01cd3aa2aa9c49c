/*
 * Empty parser; the outcome lives solely in the inherited success and error fields.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

public class PostBrowseReportVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject data) {
    }
}
