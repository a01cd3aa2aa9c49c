/*
 * Turns the reply of an image-based face search into a list of MNFaceSearchResult items, read as a
 * JSON array from the "result" field.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceSearchResult;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SearchMNFaceInfoByImageVO extends BaseVO{

    /**
     * Null until a reply with a non-empty "result" string has been parsed.
     */
    private List<MNFaceSearchResult> list;

    public List<MNFaceSearchResult> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null){
            return;
        }
        // An absent or empty "result" leaves the list as it was; any parse exception is logged
        // under this class name and then dropped.
        try {
            String result = responseBody.getString("result");
            if(!TextUtils.isEmpty(result))
                list = JSON.parseArray(result, MNFaceSearchResult.class);
        } catch (Exception e) {
            LogUtils.error("SearchMNFaceInfoByImageVO", "parse error : " + e.toString());
        }

    }


}
