/*
 * Parses a response into a list of FilterResourceBean by reading "result" as a string and
 * deserializing it with fastjson. Unlike the other VOs, it does not check isSuccess and does not
 * catch exceptions, and setters let callers fill both fields directly.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.android.rainbow_data_remote.model.bean.FilterResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class FilterResourceAllVO extends BaseVO {

    private String result;
    private List<FilterResourceBean> list;

    public List<FilterResourceBean> getList() {
        return list;
    }

    public void setList(List<FilterResourceBean> list) {
        this.list = list;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void parseResponse(JSONObject dataJson) {
        // A null response returns early and leaves both fields unchanged.
        if (dataJson == null)
            return;
        LogUtils.i("FilterResourceAllVO", dataJson.toJSONString());
        result = dataJson.getString("result");
        // A parse exception propagates to the caller of parseResponse.
        list = JSON.parseObject(result, new TypeReference<List<FilterResourceBean>>() {
        });
    }
}
