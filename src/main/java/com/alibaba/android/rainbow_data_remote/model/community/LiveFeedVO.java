/*
 * Wraps a live feed response: parseResponse turns the result text into one LiveFeedPostModel, and
 * the count, id and list getters forward to that model. The setter lets a caller put in a model
 * directly instead of parsing one.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.LiveFeedPostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 描述: LiveFeedVo 直播feed流
 */
public class LiveFeedVO extends BaseVO {
    //data
    private LiveFeedPostModel mLiveFeedPostModel;

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        // Logs the whole raw response before any parsing takes place.
        LogUtils.info("LiveFeedVO", o.toString());

        String resultJson = o.getString("result");
        // The conversion has no try/catch, so malformed result text throws out of parseResponse to
        // its caller.
        LiveFeedPostModel model = JSON.parseObject(resultJson, LiveFeedPostModel.class);
        mLiveFeedPostModel = model;

    }


    public LiveFeedPostModel getLiveFeedPostModel() {
        return mLiveFeedPostModel;
    }

    public void setLiveFeedPostModel(LiveFeedPostModel liveFeedPostModel) {
        mLiveFeedPostModel = liveFeedPostModel;
    }

    /**
     * This getter and the others below it forward to the stored model, so parseResponse or the
     * setter must have stored a non-null model before any of them is called.
     */
    public int getCommentCount() {
        return mLiveFeedPostModel.getCommentCount();
    }


    public int getScoreCount() {
        return mLiveFeedPostModel.getScoreCount();
    }

    public long getSenderId() {
        return mLiveFeedPostModel.getSenderId();
    }


    public long getLiveId() {
        return mLiveFeedPostModel.getLiveId();
    }

    public List<FeedPostBean> getFeedPostModelList(){
        return mLiveFeedPostModel.getFeedPostModelList();
    }
}
