/*
 * Response holder for a call whose reply body parseResponse ignores.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 *  认识朋友
 */

public class FriendSayHelloVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject response) {
    }
}
