/*
 * Holds one AoiPoiFeedHeadBean that JsonParseUtil.parserJsonObject builds from the response's
 * "result" entry; the getter that exposes it is named getAoiPoiHeadBean.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

public class AoiPoiFeedHeadVO extends BaseVO {
    private AoiPoiFeedHeadBean aoiPoiFeedHeadBean;

    public AoiPoiFeedHeadBean getAoiPoiHeadBean() {
        return aoiPoiFeedHeadBean;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        // On a null envelope the field keeps its earlier value, so callers must allow for null.
        if (jsonObject == null) {
            return;
        }
        aoiPoiFeedHeadBean = JsonParseUtil.parserJsonObject(AoiPoiFeedHeadBean.class, jsonObject.getString("result"));
    }
}
