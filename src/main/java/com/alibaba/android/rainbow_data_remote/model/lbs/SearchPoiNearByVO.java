/*
 * Parses the JSON array under the response's "result" key into a list of PoiBean held in pois.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Title: SearchPoiNearByVO
 */
public class SearchPoiNearByVO extends BaseVO {
    private List<PoiBean> pois;

    public List<PoiBean> getPois() {
        return pois;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        // "result" must be a JSON array. It is serialized back to text and reparsed with a
        // TypeReference so that each element becomes a PoiBean.
        this.pois = JSON.parseObject(result.getJSONArray("result").toJSONString(), new TypeReference<List<PoiBean>>() {});
    }
}
