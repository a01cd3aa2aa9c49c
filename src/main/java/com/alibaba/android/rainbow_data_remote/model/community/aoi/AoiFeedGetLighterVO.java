/*
 * Parses the result text of a response into one AoiLighterBean, which getBean exposes; setBean
 * replaces it directly.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 描述: Aoi中探索
 */
public class AoiFeedGetLighterVO extends BaseVO {
    private AoiLighterBean bean;

    /**
     * The fastjson conversion is not wrapped in a try/catch, so malformed result text throws to
     * the caller.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        String resultJson = o.getString("result");
        AoiLighterBean bean = JSON.parseObject(resultJson, AoiLighterBean.class);
        this.bean = bean;

    }

    public AoiLighterBean getBean() {
        return bean;
    }

    public void setBean(AoiLighterBean bean) {
        this.bean = bean;
    }
}
