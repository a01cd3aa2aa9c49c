/*
 * Reads the "result" field of a reply and, when it is a non-empty string, converts it to a
 * FaceSearchStarBean through JsonParseUtil.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SearchStarVO extends BaseVO {

    /**
     * Null on a fresh instance until parsing finds non-empty result text.
     */
    private FaceSearchStarBean starBean;

    public FaceSearchStarBean getStarBean() {
        return starBean;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        // The body is written out as JSON text and parsed back into a separate JSONObject before
        // "result" is read from that copy.
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        String result = mJsonObject.getString("result");
        if(!TextUtils.isEmpty(result))
            starBean = JsonParseUtil.parserJsonObject(FaceSearchStarBean.class, result);
    }
}
