package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class NotifyLabelVO extends BaseVO {
    /**
     * The response body is ignored, so this type keeps no parsed fields.
     */
    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
