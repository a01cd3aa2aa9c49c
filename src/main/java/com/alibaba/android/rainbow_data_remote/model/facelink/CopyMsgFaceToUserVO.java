/*
 * Response model that keeps nothing from its payload; parseResponse does no work.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CopyMsgFaceToUserVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
