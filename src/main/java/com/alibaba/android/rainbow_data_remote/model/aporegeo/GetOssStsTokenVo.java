/*
 * Extracts a storage access token from the "result" object of a response into an OssTokenBean. A
 * null response or a missing or null "result" returns early; only the binding step is guarded,
 * with failures printed and logged under the "map" tag.
 */
package com.alibaba.android.rainbow_data_remote.model.aporegeo;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.OssTokenBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * @description: 获取 oss 的 token
 **/
public class GetOssStsTokenVo extends BaseVO {

    private OssTokenBean tokenBean;

    public OssTokenBean getTokenBean() {
        return tokenBean;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            return;
        }

        if (!response.containsKey("result")) {
            return;
        }

        // This read sits outside the try block, so any exception it raises goes to the caller.
        JSONObject dealResult = response.getJSONObject("result");
        if (dealResult == null) {
            return;
        }

        try {
            tokenBean = JSON.parseObject(dealResult.toJSONString(), OssTokenBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("map", e.toString());
        }
    }
}
