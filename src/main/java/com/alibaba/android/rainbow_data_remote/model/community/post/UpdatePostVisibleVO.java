/*
 * Response holder for a visibility update; parseResponse reads nothing from the body and adds no
 * fields beyond BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class UpdatePostVisibleVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject jsonObject) {
    }
}
