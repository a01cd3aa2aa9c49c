/*
 * Parses a reply of live-point posts into a List of LiveFeedPostModel, which setLiveFeedPostList
 * can also replace.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.LiveFeedPostModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/***
 * 获取个人LIVE点接口
 *
 */
public class GetUserLivePostsVO extends BaseVO {
    private List<LiveFeedPostModel> liveFeedPostList;

    public List<LiveFeedPostModel> getLiveFeedPostList() {
        return liveFeedPostList;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String resultStr = result.getString("result");
        // The anonymous TypeReference subclass keeps the full List<LiveFeedPostModel> type at
        // runtime, so fastjson builds LiveFeedPostModel elements instead of generic JSON objects.
        liveFeedPostList = JSON.parseObject(resultStr, new TypeReference<List<LiveFeedPostModel>>() {
        });
    }

    public void setLiveFeedPostList(List<LiveFeedPostModel> liveFeedPostList) {
        this.liveFeedPostList = liveFeedPostList;
    }
}
