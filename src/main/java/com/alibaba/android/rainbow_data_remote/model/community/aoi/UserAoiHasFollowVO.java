/*
 * Reads a yes/no follow flag from a reply whose "result" string holds a JSON object of booleans,
 * keeping only its "value" entry; hasFollow exposes the flag, which stays false until a parse sets
 * it.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * 是否关注某个aoi
 */

public class UserAoiHasFollowVO extends BaseVO {

    private boolean hasFollowed;

    public boolean hasFollow(){
        return hasFollowed;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {return;}
        String resultJson = jsonObject.getString("result");
        // The result arrives as a JSON string, so it is parsed a second time; for example
        // {"value":true} sets the flag to true.
        HashMap<String,Boolean> hashMap = JSON.parseObject(resultJson, new TypeReference<HashMap<String, Boolean>>() {
        });

        // An absent or empty map returns before "value" is read, so the flag keeps its previous
        // value.
        if (hashMap == null || hashMap.isEmpty()) {
            return;
        }

        hasFollowed = hashMap.get("value");
    }
}
