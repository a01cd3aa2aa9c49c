/*
 * Parses a reply whose "result" field holds a FaceLinkSelfLabelBean, converting its string form
 * through JsonParseUtil when it is non-empty.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkSelfLabelBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SelfFaceLinkVO extends BaseVO {

    private FaceLinkSelfLabelBean result;

    public FaceLinkSelfLabelBean getResult() {
        return result;
    }
    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null){
            return;
        }
        // The body is serialized and reparsed into a separate JSONObject, and "result" is read as
        // text from that copy.
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        String dataJson = mJsonObject.getString("result");
        // Absent or empty text skips the conversion, so result stays as it was, which is null on a
        // fresh instance.
        if(!TextUtils.isEmpty(dataJson))
            result = JsonParseUtil.parserJsonObject(FaceLinkSelfLabelBean.class, dataJson);
    }
}
