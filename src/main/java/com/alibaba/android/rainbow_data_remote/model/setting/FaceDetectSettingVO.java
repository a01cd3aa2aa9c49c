/*
 * Response model for a face-detection setting call; parseResponse reads nothing, so result is
 * never assigned here and getResult returns false.
 */
package com.alibaba.android.rainbow_data_remote.model.setting;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class FaceDetectSettingVO extends BaseVO{
    private boolean result;


    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        
    }
}
