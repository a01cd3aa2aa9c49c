/*
 * Response model that ignores its payload, because parseResponse is an empty override.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class DetectFaceAttributeVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
