/*
 * Parses the "result" entry of a response as a JSON array of ClaimableUserBean and keeps the list
 * for getClaimableUsers.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CommunityClaimableUsersVO extends BaseVO {

    // 可认领用户列表
    private List<ClaimableUserBean> claimableUsers;

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String results = jsonObject.getString("result");
        // No try block surrounds this call, so malformed array text throws out of parseResponse to
        // its caller.
        claimableUsers = JSON.parseArray(results, ClaimableUserBean.class);
    }

    public List<ClaimableUserBean> getClaimableUsers() {
        return claimableUsers;
    }
}
