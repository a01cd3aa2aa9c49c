/*
 * Converts the result array of a face-message response into a list of FaceMessageListBean through
 * JsonParseUtil.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceMessageListBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class FaceMessageListVO extends BaseVO {

    /**
     * The field is public and also has a getter, so callers can read or replace the list directly.
     */
    public List<FaceMessageListBean> faceMsgList;

    public List<FaceMessageListBean> getFaceMsgList() {
        return faceMsgList;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // Each parse replaces the list with JsonParseUtil's output for the result string.
        faceMsgList = JsonParseUtil.parserJsonArray(FaceMessageListBean.class, jsonObject.getString("result"));
    }
}
