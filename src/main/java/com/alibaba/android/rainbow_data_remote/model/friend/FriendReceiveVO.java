/*
 * Response holder whose parseResponse does nothing with the reply body.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 *  通过请求
 */

public class FriendReceiveVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject response) {
    }


}
