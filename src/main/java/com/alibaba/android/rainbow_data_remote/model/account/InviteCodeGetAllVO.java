/*
 * Splits the data's "result" object into an InvitationCodeBean list from "inviteCodeList" and a
 * "type" string.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class InviteCodeGetAllVO extends BaseVO {

    private List<InvitationCodeBean> inviteCodeList;
    private String type;

    public List<InvitationCodeBean> getInviteCodeList() {
        return inviteCodeList;
    }

    public String getType() {
        return type;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject resObject = data.getJSONObject("result");
        try {
            // The list is read as text and parsed with a TypeReference so the elements come out as
            // InvitationCodeBean. A JSONException there is logged and also skips the assignment of
            // type.
            inviteCodeList = JSON.parseObject(resObject.getString("inviteCodeList"), new TypeReference<List<InvitationCodeBean>>(){});
            type = resObject.getString("type");
        } catch (JSONException e) {
            LogUtils.i("InvitationCodeListVO", e.toString());
        }
    }

}
