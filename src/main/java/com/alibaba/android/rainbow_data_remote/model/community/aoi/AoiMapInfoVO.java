/*
 * Parses an array of aoi map entries from the result text into a list of AoiMapInfoBean.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiMapInfoBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AoiMapInfoVO extends BaseVO {
    List<AoiMapInfoBean> list;

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        String resultJson = o.getString("result");
        // Empty or missing result text skips parsing, so list stays null (or its previous value)
        // instead of becoming an empty list.
        if (!TextUtils.isEmpty(resultJson)) {
            list = JSON.parseArray(resultJson, AoiMapInfoBean.class);
        }

    }

    public List<AoiMapInfoBean> getList() {
        return list;
    }
}
