/*
 * Reads the "result" object of a response into one AoiBean by writing it back to JSON text and
 * binding that text to the bean class. Any exception raised on the way is printed and logged under
 * the "map" tag, and bean keeps whatever it held before.
 */
package com.alibaba.android.rainbow_data_remote.model.aporegeo;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * @description: aporegeo 后台的 AOI 关联
 **/
public class AoiRegeoVo extends BaseVO {

    /**
     * Null until a parse succeeds; an empty or failed parse keeps any earlier value.
     */
    private AoiBean bean;

    public AoiBean getBean() {
        return bean;
    }

    @Override
    public void parseResponse(JSONObject pResponse) {
        if (pResponse == null) {
            return;
        }
        try {
            if (!pResponse.containsKey("result")) {
                return;
            }
            JSONObject dealResult = pResponse.getJSONObject("result");
            if (dealResult == null) {
                return;
            }
            bean = JSON.parseObject(dealResult.toJSONString(), AoiBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("map",e.toString());
        }
    }
}
