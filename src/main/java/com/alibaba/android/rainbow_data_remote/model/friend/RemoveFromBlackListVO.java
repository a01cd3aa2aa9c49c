/*
 * Response holder for a call whose reply parseResponse does not use.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class RemoveFromBlackListVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject response) {
    }
}
