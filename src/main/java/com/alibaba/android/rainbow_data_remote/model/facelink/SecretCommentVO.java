/*
 * Parses a reply whose "result" field holds a SecretCommentBean, converting its string form
 * through JsonParseUtil when it is non-empty.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SecretCommentBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SecretCommentVO extends BaseVO{

    private SecretCommentBean result;

    public SecretCommentBean getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        // Round-trips the body through JSON text into a separate JSONObject, then reads "result"
        // as a string from that copy.
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        String dataJson = mJsonObject.getString("result");
        // Null or empty text skips the conversion, so result keeps its earlier value, which is
        // null on a fresh instance.
        if(!TextUtils.isEmpty(dataJson))
            result = JsonParseUtil.parserJsonObject(SecretCommentBean.class, dataJson);
    }
}
