/*
 * Response model whose parseResponse ignores the payload entirely, so it keeps no parsed fields.
 */
package com.alibaba.android.rainbow_data_remote.model.dau;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class DauVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
