/*
 * Wraps one ChattingPostScoreBean that fastjson parses from the response's "result" entry; getPost
 * returns it.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.ChattingPostScoreBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ChattingPostScoreVO extends BaseVO {

    private ChattingPostScoreBean post;

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A parse failure is printed and swallowed, which leaves post at its previous value, so
        // getPost can return null after a bad response.
        try {
            post = JSON.parseObject(jsonObject.getString("result"), ChattingPostScoreBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChattingPostScoreBean getPost() {
        return post;
    }
}
