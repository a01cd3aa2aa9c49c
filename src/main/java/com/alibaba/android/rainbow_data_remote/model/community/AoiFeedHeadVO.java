/*
 * Turns a response envelope into one AoiFeedHeadBean: parseResponse passes the "result" entry, as
 * a string, to JsonParseUtil.parserJsonObject and keeps the bean for getAoiFeedHeadBean.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

public class AoiFeedHeadVO extends BaseVO {
    private AoiFeedHeadBean aoiFeedHeadBean;


    public AoiFeedHeadBean getAoiFeedHeadBean() {
        return aoiFeedHeadBean;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        // A null envelope leaves the bean as it was, which is null on a fresh instance.
        if (jsonObject == null) {
            return;
        }
        aoiFeedHeadBean = JsonParseUtil.parserJsonObject(AoiFeedHeadBean.class, jsonObject.getString("result"));

    }
}
