/*
 * Turns the "result" value of a response into an IMPaaSLoginTokenBean held in bean; getBean
 * returns null until parseResponse has run with a non-null response.
 */
package com.alibaba.android.rainbow_data_remote.model.im;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.IMPaaSLoginTokenBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Title: IMPaaSLoginTokenVO
 */
public class IMPaaSLoginTokenVO extends BaseVO {
    IMPaaSLoginTokenBean bean;

    public IMPaaSLoginTokenBean getBean() {
        return bean;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        // The value is read back as a string and parsed again, so "result" may hold either a
        // nested object or JSON text.
        bean = JSON.parseObject(result.getString("result"), IMPaaSLoginTokenBean.class);
    }
}
