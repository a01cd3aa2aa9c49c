/*
 * Holds the score total that a response returns as its integer "result", with a setter for
 * overwriting it.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CommunityLikeCommentVO extends BaseVO {

    private int scoreTotal;

    public int getScoreTotal() {
        return scoreTotal;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject==null){
            return;
        }
        // For example, {"result": 15} gives 15, and an absent or null "result" gives 0.
        scoreTotal=jsonObject.getIntValue("result");
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }
}
