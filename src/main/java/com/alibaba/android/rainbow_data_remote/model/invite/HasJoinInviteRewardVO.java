/*
 * Parses the "result" entry of a response into a HasJoinInviteRewardBean kept in bean. The key
 * check and the catch leave bean unchanged when the entry is missing or cannot be parsed, so
 * callers must handle a null bean.
 */
package com.alibaba.android.rainbow_data_remote.model.invite;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

/**
 * Title: HasJoinInviteRewardVO
 */
public class HasJoinInviteRewardVO extends BaseVO {
    private HasJoinInviteRewardBean bean;

    public HasJoinInviteRewardBean getBean() {
        return bean;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        try {
            if (result.containsKey("result")) {
                bean = JSON.parseObject(result.getString("result"), new TypeReference<HasJoinInviteRewardBean>() {
                });
            }
        } catch (Exception e) {
            // Parse failures are printed and logged but not rethrown, so parseResponse returns
            // normally and the previous bean stays.
            e.printStackTrace();
            LogUtils.e("HasJoinInviteRewardVO", "exception = " + e.toString());
        }
    }
}
