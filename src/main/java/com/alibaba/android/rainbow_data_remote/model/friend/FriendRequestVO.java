/*
 * Response holder whose parseResponse takes nothing from the reply.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 *   发送好友添加申请
 */

public class FriendRequestVO extends BaseVO {


    @Override
    public void parseResponse(JSONObject response) {
    }
}
