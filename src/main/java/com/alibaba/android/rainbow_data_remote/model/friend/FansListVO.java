/*
 * Keeps both the raw "result" string and, when it is non-empty, its parse as a JSON array of
 * FollowBean.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FollowBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 关注列表
 */
public class FansListVO extends BaseVO {

    private String result;
    private List<FollowBean> friendsList ;

    public List<FollowBean> getFriendsList() {
        return friendsList;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null){
            return;
        }
        // result is overwritten on every non-null body, becoming null if the key is absent, while
        // friendsList is replaced only for non-empty text, so the two can disagree after repeated
        // parses.
        result = responseBody.getString("result");
        if(!TextUtils.isEmpty(result))
            friendsList = JSON.parseArray(result, FollowBean.class);
    }

}
