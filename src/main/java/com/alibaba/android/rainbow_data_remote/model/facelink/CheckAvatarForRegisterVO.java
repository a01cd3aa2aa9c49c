/*
 * Response model with an empty parseResponse, so no field of the payload is read or kept.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CheckAvatarForRegisterVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
