/*
 * Holds the aois a user has lit, plus a cursor for the next request taken from the last item in
 * the list.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 用户点亮的aoi
 */
public class GetUserLightAoiVO extends BaseVO {

    List<LightAoiBean> aoiList;
    private long nextCursor;

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        String result = o.getString("result");
        List<LightAoiBean> list = JSON.parseObject(result, new TypeReference<List<LightAoiBean>>() {});
        this.aoiList = list;

        // nextCursor becomes the gmtCreate of the last item; for example, items created at 300,
        // 200 and 100 give 100. An empty or null list leaves the cursor unchanged, which is 0 on a
        // fresh object.
        if (aoiList != null && aoiList.size() > 0) {
            // Reads gmtCreate directly through package access instead of calling the getter.
            nextCursor = aoiList.get(aoiList.size() - 1).gmtCreate;
        }
    }

    public List<LightAoiBean> getAoiList() {
        return aoiList;
    }

    public long getNextCursor() {
        return nextCursor;
    }
}
