/*
 * Parses the response to adding a custom emoji and keeps the new emoji's id.
 */
package com.alibaba.android.rainbow_data_remote.model.chat;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * 添加自定义表情返回结果
 */
public class InsertUserEmojiVO extends BaseVO {

    public String id;

    @Override
    public void parseResponse(JSONObject result) {
        // Takes the top-level "result" value as text; it is null when that key is absent.
        id = result.getString("result");
    }

}
