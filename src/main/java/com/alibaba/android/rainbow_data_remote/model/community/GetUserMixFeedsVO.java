/*
 * Parses the "result" entry into a list of FeedPostBean and derives each item's PostModel detail
 * from its other-content detail with PostModel.transformPostDetail. An error on one item is
 * printed and the loop moves on.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class GetUserMixFeedsVO extends BaseVO {

    public static final String TAG = "GetUserMixFeedsVO";

    private List<FeedPostBean> postDetails;

    public List<FeedPostBean> getPostDetails() {
        return postDetails;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String string = jsonObject.getString("result");
        // An empty or missing "result" skips parsing, so postDetails keeps its earlier value,
        // which is null on a fresh instance.
        if (!TextUtils.isEmpty(string)) {
            postDetails = JSON.parseObject(string, new TypeReference<List<FeedPostBean>>() {
            });
        }
        if (postDetails == null) {
            return;
        }
        for (int i = 0; i < postDetails.size(); i++) {
            try {
                // A null list entry makes getPost throw; the catch prints the error and the loop
                // continues with the next index.
                PostModel postModel = postDetails.get(i).getPost();
                if (postModel != null) {
                    postModel.setPostDetail(PostModel.transformPostDetail(postModel.getOtherContentDetail()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
