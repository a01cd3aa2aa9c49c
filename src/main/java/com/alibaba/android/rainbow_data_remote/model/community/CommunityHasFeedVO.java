/*
 * Keeps whether the response reports a feed, taken from the boolean "result".
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CommunityHasFeedVO extends BaseVO {

    private boolean hasFeed;

    public boolean isHasFeed() {
        return hasFeed;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject==null){
            return;
        }
        // A missing "result" resets hasFeed to false, which overwrites any value stored through
        // setHasFeed.
        hasFeed=jsonObject.getBooleanValue("result");
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }
}
