/*
 * Parses the "result" entry of a response into a list of InviteRewardRecordBean held in list. A
 * missing key or a parse error leaves list as it was, which is null before any successful parse,
 * and errors are logged rather than thrown.
 */
package com.alibaba.android.rainbow_data_remote.model.invite;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.InviteRewardRecordBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Title: InviteRewardRecordVO
 */
public class InviteRewardRecordVO extends BaseVO {
    private List<InviteRewardRecordBean> list;

    public List<InviteRewardRecordBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        try {
            if (result.containsKey("result")) {
                // The TypeReference keeps the element type, so fastjson builds
                // InviteRewardRecordBean items rather than plain JSONObjects.
                list = JSON.parseObject(result.getString("result"), new TypeReference<List<InviteRewardRecordBean>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("InviteRewardRecordVO", "exception : " + e.toString());
        }
    }
}
