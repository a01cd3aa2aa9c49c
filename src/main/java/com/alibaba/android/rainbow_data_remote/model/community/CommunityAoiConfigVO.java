/*
 * Turns the "result" entry of a response into an AoiConfigBean with fastjson; getConfigBean
 * returns it, or null until a parse succeeds.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CommunityAoiConfigVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Parse errors are only logged at info level, so a malformed config leaves configBean
        // unchanged and nothing is thrown to the caller.
        try {
            configBean = JSON.parseObject(jsonObject.getString("result"), AoiConfigBean.class);
        } catch (Exception e) {
            LogUtils.info("CommunityAoiConfigVO", "parse configBean error: " + e.toString());
        }
    }

    private AoiConfigBean configBean;

    public AoiConfigBean getConfigBean() {
        return configBean;
    }
}
