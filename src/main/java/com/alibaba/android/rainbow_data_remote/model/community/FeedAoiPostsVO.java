/*
 * Turns the "result" entry of a response into a list with fastjson, using a TypeReference so that
 * each element is a typed FeedAoiPostsBean rather than a plain JSONObject.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Holds the FeedAoiPostsBean list parsed from "result". It is returned through getAoiPosts.
 */
public class FeedAoiPostsVO extends BaseVO {
    private List<FeedAoiPostsBean> aoiPosts;

    public List<FeedAoiPostsBean> getAoiPosts() {
        return aoiPosts;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        // A null envelope leaves aoiPosts untouched; no exception handling wraps the parse, so
        // malformed JSON reaches the caller.
        if (jsonObject == null) {
            return;
        }
        aoiPosts = JSON.parseObject(jsonObject.getString("result"), new TypeReference<List<FeedAoiPostsBean>>() {
        });
    }
}
