/*
 * Parses nothing, so only the inherited success flags and error fields carry information.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

//当接口不关注返回数据时，使用NoDataVO
public class NoDataVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject data) {
    }
}
