/*
 * Turns the result array of a face-image response into FaceImageListBean items, which are held in
 * faceList.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceImageListBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetFaceImageVO extends BaseVO {

    /**
     * Initialised empty, so the getter returns a list before any parse; a null response keeps it
     * that way.
     */
    private List<FaceImageListBean> faceList = new ArrayList<>();

    public List<FaceImageListBean> getFaceList() {
        return faceList;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        String json = jsonObject.toJSONString();
        JSONObject resultJson = JSON.parseObject(new String(json));
        // faceList is replaced with JsonParseUtil's output for result, with no check for an empty
        // result first.
        faceList = JsonParseUtil.parserJsonArray(FaceImageListBean.class, resultJson.getString("result"));
    }
}
