/*
 * Holds one boolean taken straight from the response's result field.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class GetFaceLightedVO extends BaseVO {

    private boolean result;

    public boolean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // result is read as a boolean, not as a nested JSON string.
        result = jsonObject.getBoolean("result");
    }
}
