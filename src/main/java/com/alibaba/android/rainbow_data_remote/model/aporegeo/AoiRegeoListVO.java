/*
 * Parses a response whose "result" entry is JSON array text into a list of AoiBean, which callers
 * read through getList once parseResponse has run.
 */
package com.alibaba.android.rainbow_data_remote.model.aporegeo;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @description: AOI 关联列表
 **/
public class AoiRegeoListVO extends BaseVO {

    /**
     * Null until parseResponse meets a non-empty "result" string; an early return keeps the
     * earlier value.
     */
    private List<AoiBean> list;

    public List<AoiBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            return;
        }

        String result = response.getString("result");
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both leave
        // list untouched.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        list = JSON.parseArray(result, AoiBean.class);
    }
}
