/*
 * Turns a JSON response into a list of ResourceCategoryBean. parseResponse overrides the BaseVO
 * hook: when isSuccess is true it reads "result" as a string and deserializes it with fastjson,
 * and getResourceCategoryList returns that list. A null response, a false isSuccess or a parse
 * exception each leave the list as it was, which is null on a new object.
 */
package com.alibaba.android.rainbow_data_remote.model;

import android.util.Log;

import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class EffectResourceCategoryVO extends BaseVO {

    private static final String TAG = EffectResourceCategoryVO.class.getSimpleName();

    private List<ResourceCategoryBean> resourceCategoryList;

    @Override
    public void parseResponse(JSONObject fullResponse) {
        Log.e(TAG, "parseResponse..." + fullResponse);
        if (fullResponse != null) {
            boolean isSuccess = fullResponse.getBoolean("isSuccess");
            if (isSuccess) {
                // Parse failures are logged and swallowed rather than rethrown, so callers must
                // null-check the list.
                try {
                    String result = fullResponse.getString("result");
                    resourceCategoryList = JSON.parseObject(result, new TypeReference<List<ResourceCategoryBean>>(){});
                    // The size is logged as -1 when the parse yields a null list.
                    Log.e(TAG, "parseResponse list " + (resourceCategoryList != null ? resourceCategoryList.size() : -1));
                } catch (Exception e) {
                    Log.e(TAG, "parseResponse error:" + e.toString());
                }
            }
        }
    }

    public List<ResourceCategoryBean> getResourceCategoryList() {
        return resourceCategoryList;
    }

}
