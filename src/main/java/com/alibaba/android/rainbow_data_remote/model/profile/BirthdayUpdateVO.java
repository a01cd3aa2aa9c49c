/*
 * Subclass of BaseVO with an empty parseResponse, so it stores no data from the reply.
 */
package com.alibaba.android.rainbow_data_remote.model.profile;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class BirthdayUpdateVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject response) {

    }
}
