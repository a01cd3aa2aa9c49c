/*
 * Parses the "result" entry of a response into an AoiSummaryBean with fastjson and returns it from
 * getBean.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSummaryBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AoiSummaryVO extends BaseVO {

    /**
     * The field is package-private, so code in this package can also read or set it directly.
     */
    AoiSummaryBean bean;

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        bean = JSON.parseObject(jsonObject.getString("result"), AoiSummaryBean.class);

    }

    public AoiSummaryBean getBean() {
        return bean;
    }
}
