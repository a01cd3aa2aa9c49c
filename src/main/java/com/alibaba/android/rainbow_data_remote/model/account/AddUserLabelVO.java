/*
 * Empty parser, so callers read only the inherited success flags and error fields from this
 * result.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class AddUserLabelVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject data) {

    }

}
