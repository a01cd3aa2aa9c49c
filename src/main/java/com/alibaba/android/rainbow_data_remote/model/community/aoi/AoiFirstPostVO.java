/*
 * Holds the first post within an aoi, parsed from the result text into a PostModel.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Aoi范围内第一贴
 */
public class AoiFirstPostVO extends BaseVO {
    private PostModel postModel;

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        // Converted straight from the result text with no try/catch, so parse errors propagate to
        // the caller.
        postModel = JSON.parseObject(o.getString("result"), PostModel.class);

    }

    public PostModel getPostModel() {
        return postModel;
    }
}
