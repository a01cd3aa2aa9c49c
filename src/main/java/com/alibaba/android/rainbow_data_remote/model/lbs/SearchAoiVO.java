/*
 * Parses the "result" entry of a response as an array of AoiMapBean into list, including any
 * nested aoiList entries.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Title: SearchAoiVO
 */
public class SearchAoiVO extends BaseVO {
    private List<AoiMapBean> list;

    public List<AoiMapBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        // parseArray returns null for null text, so a missing "result" leaves list null.
        this.list = JSON.parseArray(result.getString("result"),AoiMapBean.class);
    }
}
