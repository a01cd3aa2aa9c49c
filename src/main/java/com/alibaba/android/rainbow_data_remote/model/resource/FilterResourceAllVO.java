/*
 * Keeps both the raw "result" text of a reply and its parse into a list of FilterResourceBean. The
 * response is logged first. Setters let callers fill either field without a response.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FilterResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class FilterResourceAllVO extends BaseVO {

    private String result;
    public String getResult() {
        return result;
    }

    private List<FilterResourceBean> list;

    public List<FilterResourceBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (null == response) {
            return;
        }

        LogUtils.i("FilterResourceAllVO", response.toJSONString());

        // The raw string is stored first and then parsed, so getResult and getList describe the
        // same reply after parseResponse.
        result = response.getString("result");
        list = JSON.parseObject(result,new TypeReference<List<FilterResourceBean>>(){});
    }


    /**
     * setList and setResult are independent: setting one does not re-derive or clear the other.
     */
    public void setList(List<FilterResourceBean> list) {
        this.list = list;
    }


    public void setResult(String result) {
        this.result = result;
    }


}
