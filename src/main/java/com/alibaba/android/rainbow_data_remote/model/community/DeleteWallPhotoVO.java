/*
 * parseResponse is empty, so the response body is discarded and the class keeps no state.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * 删除照片墙响应类
 */
public class DeleteWallPhotoVO extends BaseVO{
    @Override
    public void parseResponse(JSONObject jsonObject) {

    }
}
