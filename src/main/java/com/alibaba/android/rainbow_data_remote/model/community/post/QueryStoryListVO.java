/*
 * Parses a response's "result" array into FeedStoryDetailModel objects, which getStoryModels
 * returns.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QueryStoryListVO extends BaseVO{

    /**
     * Starts as an empty list, so getStoryModels returns a non-null list when the response is
     * null, has no "result" key or a null result, or when parsing throws.
     */
    private List<FeedStoryDetailModel> storyModels = new ArrayList<FeedStoryDetailModel>();

    public List<FeedStoryDetailModel> getStoryModels() {
        return storyModels;
    }

    public QueryStoryListVO() {
        super();
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {

        if (jsonObject == null) {
            return;
        }

        try {
            if (!jsonObject.containsKey("result")) {
                return;
            }

            String jsonArrayData = jsonObject.getString("result");

            if (jsonArrayData == null) {
                return;
            }

            // Replaces the list instead of appending to it, so after each parse it reflects only
            // the latest response.
            storyModels = JSON.parseArray(jsonArrayData, FeedStoryDetailModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
