/*
 * Holds one spot header as a SpotHeaderBean, built from the response's result text.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SpotHeaderBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

/**
 * 描述: spot header vo
 */
public class SpotHeaderVO extends BaseVO {

    private SpotHeaderBean spotHeaderBean;

    /**
     * Converts the result text through JsonParseUtil.parserJsonObject rather than calling fastjson
     * directly, so that helper decides the outcome for missing or bad text.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        //解析返回的json数据
        spotHeaderBean = JsonParseUtil.parserJsonObject(SpotHeaderBean.class, o.getString("result"));
    }

    /**
     * Returns the SpotHeaderBean parsed above.
     */
    public SpotHeaderBean getSpotHeaderBean() {
        return spotHeaderBean;
    }
}
