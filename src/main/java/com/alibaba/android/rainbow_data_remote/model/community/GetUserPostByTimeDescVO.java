/*
 * Parses the "result" entry of a response into a list of FeedPostBean, without the post-detail
 * step that GetPostListVO applies, and exposes the list through a getter and a setter.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class GetUserPostByTimeDescVO extends BaseVO {

    public static final String TAG = "GetPostListVO";

    private List<FeedPostBean> feedPostList;


    public List<FeedPostBean> getFeedPostList() {
        return feedPostList;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // No try block wraps this parse, so malformed JSON propagates to the caller; a null
        // envelope leaves the list unchanged.
        feedPostList = JSON.parseObject(jsonObject.getString("result"), new TypeReference<List<FeedPostBean>>() {
        });
    }

    public void setFeedPostList(List<FeedPostBean> feedPostList) {
        this.feedPostList = feedPostList;
    }
}
