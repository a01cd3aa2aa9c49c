/*
 * The reply body is not read; parseResponse is empty, so no result data is kept.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/***
 * 设置最近情绪接口
 */
public class RecentEmotionSetVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject result) {
    }
}
