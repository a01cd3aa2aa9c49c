/*
 * Maps the result string of another user's face-link response onto a FaceLinkOtherLabelBean
 * through JsonParseUtil. getResult and getOtherLabelBean return the same object.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OtherFaceLinkVO extends BaseVO {

    private FaceLinkOtherLabelBean otherLabelBean;

    public FaceLinkOtherLabelBean getOtherLabelBean() {
        return otherLabelBean;
    }

    public FaceLinkOtherLabelBean getResult() {
        return otherLabelBean;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // Serializes the response and parses it again, then reads result from that fresh
        // JSONObject.
        JSONObject responseObject = JSON.parseObject(jsonObject.toJSONString());
        String resultJson = responseObject.getString("result");
        // An empty or missing result leaves the bean as it was, which is null on first use.
        if (!TextUtils.isEmpty(resultJson)) {
            otherLabelBean = JsonParseUtil.parserJsonObject(FaceLinkOtherLabelBean.class, resultJson);
        }
    }

}
