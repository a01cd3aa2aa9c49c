/*
 * Converts a "result" JSON array from a friend-search reply into AddFriendBean items through
 * JsonParseUtil.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AddFriendBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 *  搜索好友
 */

public class SearchFriendVO extends BaseVO {

    /**
     * Starts empty so getFriendList has a list before any parse; a non-empty result replaces it
     * with whatever JsonParseUtil returns.
     */
    private List<AddFriendBean> friendList= new ArrayList<>();

    public List<AddFriendBean> getFriendList() {
        return friendList;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        // The body is reparsed into a separate JSONObject and "result" is read from it as text;
        // empty or absent text keeps the current list.
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        String result = mJsonObject.getString("result");
        if(!TextUtils.isEmpty(result))
            friendList = JsonParseUtil.parserJsonArray(AddFriendBean.class, result);

    }
}
