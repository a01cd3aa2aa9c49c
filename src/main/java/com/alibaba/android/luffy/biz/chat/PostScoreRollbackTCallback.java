/*
 * Reverses a sent score for a ChattingAdapter.PostShareHolder row once code "200" arrives: sent
 * goes to 0 and the total loses one, floored at zero, so 5 becomes 4 and 0 stays 0. A null
 * scores[0] is skipped but the button is still rebound; postScores is left untouched.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.ChattingPostScoreBean;

class PostScoreRollbackTCallback implements RainbowDataRouter.LoadCallback<BaseVO> {
    final ChattingAdapter.PostShareHolder holder;
    final ChattingPostScoreBean[] scores;

    PostScoreRollbackTCallback(ChattingAdapter.PostShareHolder holder, ChattingPostScoreBean[] scores) {
        this.holder = holder;
        this.scores = scores;
    }

    @Override
    public void onCacheLoaded(BaseVO response) {

    }

    @Override
    public void onApiLoaded(String code, BaseVO response) {
        if ("200".equals(code)) {
            if (scores[0] != null) {
                scores[0].setSentScore(0);
                scores[0].setTotalScore(Math.max(scores[0].getTotalScore() - 1, 0));
            }
            holder.bindScoreButton();
        }
    }
}
