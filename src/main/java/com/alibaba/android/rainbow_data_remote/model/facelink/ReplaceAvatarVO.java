/*
 * Response model whose parseResponse does nothing, so the payload adds no fields.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class ReplaceAvatarVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
