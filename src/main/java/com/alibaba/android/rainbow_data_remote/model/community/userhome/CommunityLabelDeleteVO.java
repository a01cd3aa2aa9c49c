/*
 * parseResponse ignores the reply entirely, so this type carries no parsed data of its own.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/***
 * 删除个人标签接口
 *
 */
public class CommunityLabelDeleteVO extends BaseVO {
    @Override
    public void parseResponse(JSONObject result) {
    }
}
