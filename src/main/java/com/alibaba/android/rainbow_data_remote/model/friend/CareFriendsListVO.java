/*
 * Parses a JSON array under "result" into the UserInfo list returned by getCareList.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CareFriendsListVO extends BaseVO {
   /**
    * Starts as an empty list, so getCareList returns a list even when no parse has run or "result"
    * is empty; a parse replaces it with the list fastjson builds.
    */
   private List<UserInfo> careList= new ArrayList<>();

    public List<UserInfo> getCareList() {
        return careList;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        String dataJson = responseBody.getString("result");
        if(!TextUtils.isEmpty(dataJson))
            careList = JSON.parseArray(dataJson, UserInfo.class);
    }
}
