/*
 * Reads a paged message response. The result object string yields the values array, kept as raw
 * text, and the next cursor as an int.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FaceMessageVO extends BaseVO {


    private int cursor;

    private String result;

    public int getCursor() {
        return cursor;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {

        if (null == jsonObject) {
            return;
        }

        // result is a JSON object string, so it must be parsed before values and nextCursor can be
        // read.
        JSONObject resultObject = JSON.parseObject(jsonObject.getString("result"));
        result = resultObject.getString("values");
        cursor = resultObject.getInteger("nextCursor");
    }



}
