/*
 * Parses a list of ResourceCategoryBean from the "result" entry of a reply and keeps it for
 * getResourceCategoryList. It parses only when the response reports isSuccess. A parse error is
 * caught and logged instead of being thrown to the caller.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import android.util.Log;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class EffectResourceCategoryVO extends BaseVO {

    private static final String TAG = "EffectResourceVO";

    public List<ResourceCategoryBean> getResourceCategoryList() {
        return resourceCategoryList;
    }

    private List<ResourceCategoryBean> resourceCategoryList;


    @Override
    public void parseResponse(JSONObject response) {
        Log.e(TAG, "parseResponse..." + response);
        // When isSuccess is false the method returns early and resourceCategoryList keeps its
        // current value.
        if (response == null || !response.getBoolean("isSuccess")) {
            return;
        }
        // The catch covers both reading and deserializing, so malformed JSON leaves the list
        // unchanged and the caller never sees the exception.
        try {
            String result = response.getString("result");
            resourceCategoryList = JSON.parseObject(result, new TypeReference<List<ResourceCategoryBean>>() {
            });
            // Logs -1 when parsing produced null, which tells it apart from an empty list that
            // logs 0.
            Log.e(TAG, "parseResponse list " + (resourceCategoryList != null ? resourceCategoryList.size() : -1));

        } catch (Exception e) {
            Log.e(TAG, "parseResponse error:" + e.toString());
        }
    }
}
