/*
 * Splits tribe members into two TribeMemberBean lists, read from the "inAoiUser" and "outAoiUser"
 * arrays inside the "result" object, each with its own getter.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class GetTribeMembersVO extends BaseVO {

    private List<TribeMemberBean> inAoiFriendList;
    private List<TribeMemberBean> outAoiFriendList;

    public List<TribeMemberBean> getInAoiFriendList() {
        return inAoiFriendList;
    }

    public List<TribeMemberBean> getOutAoiFriendList() {
        return outAoiFriendList;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        JSONObject aoiFriendObj = data.getJSONObject("result");
        // Both lists are assigned together, only when "result" is an object. Neither key is
        // checked first, so whatever getString returns for each key, null included, goes straight
        // to parserJsonArray.
        if (aoiFriendObj != null) {
            inAoiFriendList = JsonParseUtil.parserJsonArray(TribeMemberBean.class, aoiFriendObj.getString("inAoiUser"));
            outAoiFriendList = JsonParseUtil.parserJsonArray(TribeMemberBean.class, aoiFriendObj.getString("outAoiUser"));
        }
    }
}
