/*
 * Parses one page of AoiMeetUserBean items: "result" holds the next-page cursor and a "values"
 * JSON string that is decoded into the list, and getters expose both.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class AoiMeetSeeAllAoiMeetByPageVO extends BaseVO {
    private List<AoiMeetUserBean> list;
    private long nextCursor;

    public List<AoiMeetUserBean> getList() {
        return list;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject object = jsonObject.getJSONObject("result");

        // getLongValue yields a primitive, so a missing cursor becomes 0 instead of null.
        nextCursor = object.getLongValue("nextCursor");
        list = JSON.parseObject(object.getString("values"),
                new TypeReference<List<AoiMeetUserBean>>() {
                });

    }
}
