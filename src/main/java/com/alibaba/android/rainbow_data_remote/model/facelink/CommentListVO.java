/*
 * Converts a comment-list response into a FaceCommentListBean: the result string is pulled out and
 * handed to JsonParseUtil. Both getters return that same bean.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentListBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CommentListVO extends BaseVO {
    private FaceCommentListBean commentListBean;

    public FaceCommentListBean getCommentListBean() {
        return commentListBean;
    }

    /**
     * Returns the same field as getCommentListBean.
     */
    public FaceCommentListBean getResult() {
        return commentListBean;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        String json = jsonObject.toJSONString();
        // Serializes the response and parses it again before reading result, which gives a
        // separate JSONObject with the same content.
        JSONObject responseObject = JSON.parseObject(new String(json));
        String resultJson = responseObject.getString("result");
        // An empty result keeps any earlier bean instead of clearing it.
        if (!TextUtils.isEmpty(resultJson)) {
            commentListBean = JsonParseUtil.parserJsonObject(FaceCommentListBean.class, resultJson);
        }
    }

}
