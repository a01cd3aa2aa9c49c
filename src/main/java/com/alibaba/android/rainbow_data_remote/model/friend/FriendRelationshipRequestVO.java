/*
 * Parses the "result" JSON array of a reply into FriendRelationBean items, using a TypeReference
 * so fastjson builds the generic list with that element type.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class FriendRelationshipRequestVO extends BaseVO {

    private List<FriendRelationBean> list;
    /**
     * parseResponse assigns none of follow, friend or result, so they keep their defaults of
     * false, false and null.
     */
    private boolean follow;
    private boolean friend;
    private String result;

    public List<FriendRelationBean> getList() {
        return list;
    }

    public String getResult() {
        return result;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        JSONArray mJsonArray=responseBody.getJSONArray("result");
        // A missing "result" array returns early and leaves list as it was, null on a fresh
        // instance.
        if(mJsonArray==null)
            return;

        try {
            // Serializes the array back to text and reads it as a typed list; the size is logged,
            // and a failure is logged at info level and printed rather than thrown.
            list = JSON.parseObject(mJsonArray.toString(),new TypeReference<List<FriendRelationBean>>(){});
            LogUtils.info("request", "list " + list.size());
        } catch (Exception e) {
            LogUtils.info("request", e.toString());
            e.printStackTrace();
        }
    }
}
