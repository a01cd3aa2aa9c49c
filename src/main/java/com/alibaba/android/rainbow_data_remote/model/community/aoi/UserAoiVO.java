/*
 * Parses one page of followed AOIs. The "result" object supplies a JSON string of FollowAoiBean
 * items and a cursor for the next page, and getters expose both. Any parse error is caught and
 * logged, which leaves the fields as they were.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class UserAoiVO extends BaseVO {

    private List<FollowAoiBean> aoiList;
    private long nextCursor;

    public List<FollowAoiBean> getAoiList() {
        return aoiList;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {return;}
        try {

            JSONObject object = jsonObject.getJSONObject("result");
            String values = object.getString("values");
            // A blank values string returns before the cursor is read, so nextCursor keeps its
            // earlier value, which is 0 on a fresh instance.
            if (TextUtils.isEmpty(values)) {
                return;
            }
            aoiList = JSON.parseObject(values, new TypeReference<List<FollowAoiBean>>(){});
            nextCursor = object.getLong("nextCursor");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("qin","********************************");
            LogUtils.info("qin",e.toString());

        }

    }
}
