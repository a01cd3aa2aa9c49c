/*
 * Deserializes the data's "result" string into an InviterGetBean stored as inviterInfo.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class InviterGetVO extends BaseVO {
    private InviterGetBean inviterInfo;

    public InviterGetBean getInviterInfo() {
        return inviterInfo;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        try {
            // An empty or missing result leaves inviterInfo null. Any exception during parsing is
            // caught and logged as an error, so a malformed result never reaches
            // createVOByMtopResponse.
            String resultStr = data.getString("result");
            if (!TextUtils.isEmpty(resultStr)) {
                this.inviterInfo = JSON.parseObject(resultStr, InviterGetBean.class);
            }
        } catch (Exception e) {
            LogUtils.e("InviterGetVO", "parse error : " + e.toString());
        }


    }

    public void setInviterInfo(InviterGetBean inviterInfo) {
        this.inviterInfo = inviterInfo;
    }
}
