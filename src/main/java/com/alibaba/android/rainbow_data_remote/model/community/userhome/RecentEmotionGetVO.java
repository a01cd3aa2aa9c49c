/*
 * Keeps the "result" value as raw text in emotions without parsing it. An absent key stores null,
 * and a null reply leaves emotions as it was.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/***
 * 获取最近情绪接口
 */
public class RecentEmotionGetVO extends BaseVO {
    private String emotions;

    public String getEmotions() {
        return emotions;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        emotions = result.getString("result");
    }
}
