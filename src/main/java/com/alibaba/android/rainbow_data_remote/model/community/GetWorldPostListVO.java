/*
 * Parses the "result" entry of a response into a single WorldPostListBean with fastjson and
 * returns it from getPostList.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.WorldPostListBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetWorldPostListVO extends BaseVO {

    public static final String TAG = "GetWorldPostListVO";

    private WorldPostListBean postList;


    public WorldPostListBean getPostList() {
        return postList;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Parse errors are not caught here and propagate to the caller of parseResponse.
        postList = JSON.parseObject(jsonObject.getString("result"), WorldPostListBean.class);
    }
}
