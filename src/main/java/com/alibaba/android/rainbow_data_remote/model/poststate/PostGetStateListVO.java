/*
 * Turns a server reply into a list of PostStateListBean by reading the string under "result" and
 * deserializing it with fastjson. getPostStateList hands back that list, which stays null until
 * parseResponse runs with a non-null response.
 */
package com.alibaba.android.rainbow_data_remote.model.poststate;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PostStateListBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class PostGetStateListVO extends BaseVO {

    private List<PostStateListBean> postStateList;

    public List<PostStateListBean> getPostStateList() {
        return postStateList;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if(response == null) {
            return;
        }

        String resultStr = response.getString("result");
        // The anonymous TypeReference keeps the generic element type, so fastjson builds
        // PostStateListBean objects instead of plain JSONObjects.
        postStateList = JSON.parseObject(resultStr, new TypeReference<List<PostStateListBean>>() {});
    }

}
