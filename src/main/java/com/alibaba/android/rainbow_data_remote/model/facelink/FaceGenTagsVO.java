/*
 * Keeps the result field of a tag-generation response as a raw string and leaves any further
 * decoding to the caller.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FaceGenTagsVO extends BaseVO {

    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        String json = jsonObject.toJSONString();
        // The response is turned into a JSON string and parsed again, and result is then read from
        // that fresh object.
        JSONObject responseObject = JSON.parseObject(new String(json));
        result = responseObject.getString("result");
    }
}
