/*
 * Parses one page of @-mention messages: the "result" object gives the next-page cursor and a
 * "values" JSON string decoded into AtMsgBean items.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class AtMsgSeeByPageVO extends BaseVO {
    private List<AtMsgBean> list;
    private long nextCursor;

    public List<AtMsgBean> getList() {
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
        JSONObject object = jsonObject.getJSONObject("result");

        // A missing cursor reads as 0 because getLongValue returns a primitive.
        nextCursor = object.getLongValue("nextCursor");
        // values is a string containing JSON, so it is parsed a second time.
        list = JSON.parseObject(object.getString("values"),
                new TypeReference<List<AtMsgBean>>() {
                });

    }
}
