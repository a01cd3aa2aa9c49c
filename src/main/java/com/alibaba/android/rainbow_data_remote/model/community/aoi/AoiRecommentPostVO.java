/*
 * Parses the posts recommended for a user's aoi from the result text into a list of PostModel.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 描述: 用户的aoi推荐帖子
 */
public class AoiRecommentPostVO extends BaseVO {

    private List<PostModel> aoiRecommentPostList;

    /**
     * Uses JSON.parseArray with the element class. Any failure is caught and printed, leaving
     * aoiRecommentPostList as it was.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        //解析返回的json数据
        try {

            String result = o.getString("result");
            List<PostModel> list = JSON.parseArray(result, PostModel.class);

            aoiRecommentPostList = list;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<PostModel> getAoiRecommentPostList() {
        return aoiRecommentPostList;
    }
}
