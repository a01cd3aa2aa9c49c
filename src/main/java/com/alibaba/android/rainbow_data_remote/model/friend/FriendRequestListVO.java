/*
 * Reads one page of friend requests: the "result" object carries a "values" array of
 * FriendRequestBean plus optional paging numbers nextCursor, previousCursor and totalCount.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 交友邀请列表
 */

public class FriendRequestListVO extends BaseVO {

    private List<FriendRequestBean> list;

    private int totalCount;

    /**
     * Each paging number is copied only when its key is present, so an omitted one keeps its
     * earlier value, 0 on a fresh instance.
     */
    private long nextCursor;

    private long previousCursor;

    private String result;

    public List<FriendRequestBean> getList() {
        return list;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    public long getPreviousCursor() {
        return previousCursor;
    }

    public String getResult() {
        return result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if (responseBody == null) {
            return;
        }
        JSONObject result = responseBody.getJSONObject("result");
        // "values" is passed as text to a TypeReference parse so the list holds FriendRequestBean
        // elements; the paging keys below are read from the same result object.
        list = JSON.parseObject(result.getString("values"), new TypeReference<List<FriendRequestBean>>() {});
        if (result.containsKey("nextCursor")) {
            nextCursor = result.getLongValue("nextCursor");
        }
        if (result.containsKey("totalCount")) {
            totalCount = result.getIntValue("totalCount");
        }
        if (result.containsKey("previousCursor")) {
            previousCursor = result.getLongValue("previousCursor");
        }
    }
}
