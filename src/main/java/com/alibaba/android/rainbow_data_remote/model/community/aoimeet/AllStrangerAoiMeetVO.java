/*
 * Parses a page of ClaimableUserBean items from the "result" object, taking the boxed next-page
 * cursor and the "values" JSON string; callers read both through getters.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class AllStrangerAoiMeetVO extends BaseVO {

    private List<ClaimableUserBean> list;
    /**
     * Boxed, so a reply without nextCursor leaves it null rather than 0; check for null before
     * unboxing.
     */
    private Long nextCursor;

    public List<ClaimableUserBean> getList() {
        return list;
    }

    public Long getNextCursor() {
        return nextCursor;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject object = jsonObject.getJSONObject("result");
        nextCursor  = object.getLong("nextCursor");
        list = JSON.parseObject(object.getString("values"),
                new TypeReference<List<ClaimableUserBean>>() {
                });
    }
}
