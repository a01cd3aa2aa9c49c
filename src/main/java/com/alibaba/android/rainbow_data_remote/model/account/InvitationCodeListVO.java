/*
 * Reads the data's "result" string as an array of InvitationCodeBean; getResult exposes that list.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class InvitationCodeListVO extends BaseVO {

    private List<InvitationCodeBean> invitationCodeList;

    public List<InvitationCodeBean> getResult() {
        return invitationCodeList;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        // The data is serialized and parsed again before "result" is read as text. Only a
        // JSONException from the array parse is caught and logged, and it leaves the list as it
        // was, null on a fresh instance.
        String datas = data.toJSONString();
        JSONObject jsonObject = JSON.parseObject(new String(datas));
        String dataStr = jsonObject.getString("result");
        try {
            invitationCodeList = JsonParseUtil.parserJsonArray(InvitationCodeBean.class, dataStr);
        } catch (JSONException e) {
            LogUtils.i("InvitationCodeListVO", e.toString());
        }
    }

}
