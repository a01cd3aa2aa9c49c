/*
 * Parses a list of FodderItemRemoteBean from a successful reply and also keeps the raw "result"
 * text. getFodderItemList and getResult read those two fields. Parsing is skipped when isSuccess
 * is false, and exceptions are caught and logged.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import android.util.Log;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FodderItemRemoteBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class EffectResourceVO extends BaseVO {

    private final String TAG = "EffectResourceVO";

    private List<FodderItemRemoteBean> fodderItemList;
    public List<FodderItemRemoteBean> getFodderItemList() {
        return fodderItemList;
    }

    private String result;
    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject response) {
        Log.e(TAG, "parseResponse..." + response);


        // An unsuccessful reply returns here, before result or fodderItemList is touched.
        if(response == null || !response.getBoolean("isSuccess")) {
            return;
        }

        try {
            // result is assigned before parsing, so getResult still returns the raw JSON text even
            // if the deserialization below throws.
            result = response.getString("result");
            fodderItemList = JSON.parseObject(result, new TypeReference<List<FodderItemRemoteBean>>() {});
            // A size of -1 in the log means the parse returned null; 0 means an empty list.
            Log.e(TAG, "parseResponse list " + (fodderItemList != null ? fodderItemList.size() : -1));

        } catch (Exception e) {
            Log.e(TAG, "parseResponse error:" + e.toString());
        }

    }
}
