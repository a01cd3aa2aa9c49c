/*
 * Parses a reply of posts into FeedPostBean entries. getFeedPostList reads them, and
 * setFeedPostList lets callers swap the list after parsing.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/***
 * 获取用户红人堂帖子接口
 *
 */
public class GetUserFacePostsVO extends BaseVO {
    private List<FeedPostBean> feedPostList;

    public List<FeedPostBean> getFeedPostList() {
        return feedPostList;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String resultStr = result.getString("result");
        // Follows the same path as the other list replies: the raw "result" text goes to
        // JsonParseUtil.parserJsonArray with FeedPostBean as the element type, and a null reply
        // leaves the list untouched.
        feedPostList = JsonParseUtil.parserJsonArray(FeedPostBean.class, resultStr);
    }

    public void setFeedPostList(List<FeedPostBean> feedPostList) {
        this.feedPostList = feedPostList;
    }
}
