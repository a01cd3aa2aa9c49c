/*
 * Keeps the whole data object, serialized back to a JSON string, in responseData; null data leaves
 * it null.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.fastjson.JSONObject;

/**
 *
 * 构建helloword convertor 返回对象
 */
public class TestHelloworldVO extends BaseVO {
    private String responseData;

    public String getResponseData() {
        return responseData;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data != null) {
            //model的parse是填写convertor返回值的地方
            responseData = data.toJSONString();
        }
    }
}
