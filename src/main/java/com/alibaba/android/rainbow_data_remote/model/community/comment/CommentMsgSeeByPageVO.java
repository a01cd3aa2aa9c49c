/*
 * Decodes the "result" string directly into a list of CommentMsgBean reply messages.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 分页查询回复消息
 */

public class CommentMsgSeeByPageVO extends BaseVO {

    private List<CommentMsgBean> list;
    private long nextCursor;

    public List<CommentMsgBean> getList() {
        return list;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Unlike the paged models built on a "values" field, result itself is the list; a null
        // jsonObject returns early and leaves the list null.
        list = JSON.parseObject(jsonObject.getString("result"), new TypeReference<List<CommentMsgBean>>() {
        });

    }
}
