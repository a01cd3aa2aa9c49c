/*
 * Holds a single boolean read straight from the response's result field and exposed through
 * isRemake.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CheckFaceRemakeVO extends BaseVO {

    private boolean remake;

    public boolean isRemake() {
        return remake;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // Here result is a plain boolean, not a nested JSON string.
        remake = jsonObject.getBoolean("result");
    }
}
