/*
 * Parses the response's "result" entry into one PoiListBean, which is a page of PoiBean entries
 * together with its paging fields.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Title: GetPoiNearByVO
 */
public class GetPoiNearByVO extends BaseVO {
    private PoiListBean pois;

    public PoiListBean getPois() {
        return pois;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        // A missing "result" leaves pois null, because fastjson returns null for null text.
        this.pois = JSON.parseObject(result.getString("result"),PoiListBean.class);
    }
}
