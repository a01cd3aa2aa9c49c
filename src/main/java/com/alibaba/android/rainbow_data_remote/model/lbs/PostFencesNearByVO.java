/*
 * Parses the JSON array under the response's "result" key into a list of AoiBean held in aois.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Title: PostFencesNearByVO
 */
public class PostFencesNearByVO extends BaseVO {
    private List<AoiBean> aois;

    public List<AoiBean> getAois() {
        return aois;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        // "result" must be a JSON array. It is turned back into text and reparsed with a
        // TypeReference so that each element becomes an AoiBean.
        this.aois = JSON.parseObject(result.getJSONArray("result").toJSONString(), new TypeReference<List<AoiBean>>() {
        });
    }
}
