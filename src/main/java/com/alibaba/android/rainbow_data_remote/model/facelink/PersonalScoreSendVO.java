/*
 * Response model with an empty parseResponse, so no payload data is stored.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class PersonalScoreSendVO extends BaseVO {


    @Override
    public void parseResponse(JSONObject jsonObject) {
    }
}
