/*
 * Holds the list of aoi subscriptions parsed from the result text.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 描述: aoi订阅列表
 */
public class AoiSubscribeListVO extends BaseVO {
    private List<AoiSubscribeBean> aoiList;//aoi订阅列表

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        String resultJson = o.getString("result");
        // Empty or missing text returns early and keeps aoiList unchanged. Otherwise the text is
        // parsed through a TypeReference, and no exception is caught here.
        if (TextUtils.isEmpty(resultJson)) {
            return;
        }
        List<AoiSubscribeBean> subscribeList = JSON.parseObject(resultJson, new TypeReference<List<AoiSubscribeBean>>() {});
        this.aoiList = subscribeList;

    }

    public List<AoiSubscribeBean> getAoiList() {
        return aoiList;
    }
}
