/*
 * Response model whose parseResponse is empty, so nothing from the payload is kept.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class DeleteFaceLabelMsgVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
