/*
 * Parses a page of post messages from the response's "result" text into PostMsgBean objects, which
 * getPostMsgList returns.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PostMsgSeeByPageVO extends BaseVO {
    private List<PostMsgBean> postMsgList;

    public List<PostMsgBean> getPostMsgList() {
        return postMsgList;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        // A null response leaves the list unchanged, which is null on a fresh instance.
        if (jsonObject == null) {
            return;
        }

        postMsgList = JsonParseUtil.parserJsonArray(PostMsgBean.class, jsonObject.getString("result"));
    }
}
