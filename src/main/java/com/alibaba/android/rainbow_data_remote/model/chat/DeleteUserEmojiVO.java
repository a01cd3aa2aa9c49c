/*
 * Response model for deleting a custom emoji; its parser ignores the body, so it holds no parsed
 * data.
 */
package com.alibaba.android.rainbow_data_remote.model.chat;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * 删除自定义表情返回结果
 */
public class DeleteUserEmojiVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject result) {
        // Do nothing
    }

}
