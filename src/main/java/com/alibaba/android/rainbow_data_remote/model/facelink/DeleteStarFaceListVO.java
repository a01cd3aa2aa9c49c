/*
 * Response model whose parseResponse does nothing, so no response data is stored.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class DeleteStarFaceListVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
