/*
 * Parses the "result" entry into a list of FeedPostBean, then derives each item's PostModel detail
 * from its other-content detail with PostModel.transformPostDetail. For items marked live, each
 * PostModel nested in the live post detail goes through the same step. Each item runs in its own
 * try block, so one failing item does not stop the rest.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class GetPostListVO extends BaseVO {

    public static final String TAG = "GetPostListVO";

    private List<FeedPostBean> postList;


    public List<FeedPostBean> getPostList() {
        return postList;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        postList = JSON.parseObject(jsonObject.getString("result"), new TypeReference<List<FeedPostBean>>() {
        });
        // Without a list there is nothing to post-process.
        if (postList == null) {
            return;
        }
        for (int i = 0; i < postList.size(); i++) {
            try {
                FeedPostBean feedPostBean = postList.get(i);
                PostModel postModel = feedPostBean.getPost();
                if (postModel != null) {
                    postModel.setPostDetail(PostModel.transformPostDetail(postModel.getOtherContentDetail()));
                }
                // All three checks must pass before the nested PostModel list is walked, so a live
                // item that has no detail or no list is skipped.
                if (feedPostBean.isLive() && feedPostBean.getLivePostDetail() != null && feedPostBean.getLivePostDetail().getPostModelList() != null) {
                    List<PostModel> postModelList = feedPostBean.getLivePostDetail().getPostModelList();
                    for (int j = 0; j < postModelList.size(); j++) {
                        // A null entry here throws, and the item's catch then skips the remaining
                        // nested entries of this item only.
                        PostModel pm = postModelList.get(j);
                        pm.setPostDetail(PostModel.transformPostDetail(pm.getOtherContentDetail()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
