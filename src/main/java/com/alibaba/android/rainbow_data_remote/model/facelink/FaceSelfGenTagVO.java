/*
 * Decodes a self-generated tag response into a list of strings, and getLabel exposes only the
 * first entry.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FaceSelfGenTagVO extends BaseVO {

    /**
     * The list starts empty, so getLabel returns null before any parse.
     */
    private List<String> labels = new ArrayList<>();

    public String getLabel() {
        // Both null and empty are guarded, since JsonParseUtil's output replaces the initial list.
        // For ["cool","kind"] the label is "cool".
        if (labels != null && labels.size() > 0) {
            return labels.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        String json = jsonObject.toJSONString();
        JSONObject resultJson = JSON.parseObject(new String(json));
        String resultString = resultJson.getString("result");
        // An empty result keeps the previous labels.
        if (!TextUtils.isEmpty(resultString)) {
            labels = JsonParseUtil.parserJsonArray(String.class, resultString);
        }
    }
}
