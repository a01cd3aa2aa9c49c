/*
 * Parses the "result" entry into a single FeedPostBean, then fills in the inner PostModel's post
 * detail by running PostModel.transformPostDetail on its other-content detail. getPost returns the
 * bean. Parse and transform errors are printed and logged rather than thrown.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CommunityPostSeeOnePostVO extends BaseVO {


    private FeedPostBean post;


    public FeedPostBean getPost() {
        return post;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {

            post=JSON.parseObject(jsonObject.getString("result"), FeedPostBean.class);
            if (post!=null) {
                LogUtils.info("map", post.toString());
                PostModel postModel = post.getPost();
                if (postModel!=null){
                    // This runs after parsing, so the bean returned by getPost already carries the
                    // derived detail; a null PostModel skips the step.
                    postModel.setPostDetail(PostModel.transformPostDetail(postModel.getOtherContentDetail()));
                }
            }else {
                LogUtils.info("map", "post = null" );
            }
        } catch (Exception e) {
            // If parsing succeeded but the transform threw, post stays set and its detail is not
            // derived.
            e.printStackTrace();
            LogUtils.info("map", "post = null "+e.toString() );
        }
    }



}
