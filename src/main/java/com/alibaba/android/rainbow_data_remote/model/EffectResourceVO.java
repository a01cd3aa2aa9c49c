/*
 * Turns a JSON response into a list of FodderItemRemoteBean and keeps the raw "result" string
 * alongside it. parseResponse only proceeds when isSuccess is true, then stores the string and
 * parses it with fastjson. The two getters expose both values, and either can remain null.
 */
package com.alibaba.android.rainbow_data_remote.model;

import android.util.Log;

import com.alibaba.android.rainbow_data_remote.model.bean.FodderItemRemoteBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class EffectResourceVO extends BaseVO {
    private static final String TAG = EffectResourceVO.class.getSimpleName();

    private String result;
    private List<FodderItemRemoteBean> fodderItemList;

    @Override
    public void parseResponse(JSONObject fullResponse) {
        Log.e(TAG, "parseResponse..." + fullResponse);
        if (fullResponse != null) {
            boolean isSuccess = fullResponse.getBoolean("isSuccess");
            if (isSuccess) {
                try {
                    // The raw string is stored before parsing, so if parsing throws, getResult
                    // still returns it while the list stays null.
                    result = fullResponse.getString("result");
                    fodderItemList = JSON.parseObject(result, new TypeReference<List<FodderItemRemoteBean>>() {});
                    Log.e(TAG, "parseResponse list " + (fodderItemList != null ? fodderItemList.size() : -1));
                } catch (Exception e) {
                    Log.e(TAG, "parseResponse error:" + e.toString());
                }
            }
        }
    }

    public List<FodderItemRemoteBean> getFodderItemList() {
        return fodderItemList;
    }

    public String getResult() {
        return result;
    }
}
