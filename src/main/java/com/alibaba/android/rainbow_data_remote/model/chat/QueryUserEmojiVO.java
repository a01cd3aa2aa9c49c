/*
 * Reads the custom emoji entries from a query response into a typed list.
 */
package com.alibaba.android.rainbow_data_remote.model.chat;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 查询自定义表情返回结果
 */
public class QueryUserEmojiVO extends BaseVO {

    public List<ImageEmotion> emotions;

    @Override
    public void parseResponse(JSONObject result) {
        // The parameter is reused for the nested "result" object; when that object is absent,
        // emotions is left unchanged.
        result = result.getJSONObject("result");
        if (result != null) {
            // The anonymous TypeReference subclass keeps the generic type, so list elements become
            // ImageEmotion objects rather than JSONObject.
            emotions = JSON.parseObject(result.getString("values"), new TypeReference<List<ImageEmotion>>() {

            });
        }
    }

}
