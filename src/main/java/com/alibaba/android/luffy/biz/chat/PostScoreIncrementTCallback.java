/*
 * Same flow for a ChattingAdapter.PostShareHolder row. Only code "200" counts; after it the score
 * is set as sent, the total rises by one, the bean is put into the adapter's postScores by postId
 * and the score button is rebound.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.ChattingPostScoreBean;

class PostScoreIncrementTCallback implements RainbowDataRouter.LoadCallback<BaseVO> {
    final ChattingAdapter.PostShareHolder holder;
    final ChattingPostScoreBean[] scores;

    PostScoreIncrementTCallback(ChattingAdapter.PostShareHolder holder, ChattingPostScoreBean[] scores) {
        this.holder = holder;
        this.scores = scores;
    }

    @Override
    public void onCacheLoaded(BaseVO response) {
    }

    @Override
    public void onApiLoaded(String code, BaseVO response) {
        if ("200".equals(code)) {
            // scores[0] is written through the array held by reference, so whoever shares that
            // array sees a newly created bean. A new bean parses postId and senderId as longs and
            // starts at 1, while an existing total of 7 becomes 8.
            if (scores[0] == null) {
                scores[0] = new ChattingPostScoreBean();
                scores[0].setPostId(Long.parseLong(holder.postId));
                scores[0].setSenderId(Long.parseLong(holder.senderId));
                scores[0].setSentScore(1);
                scores[0].setTotalScore(1);
            } else {
                scores[0].setSentScore(1);
                scores[0].setTotalScore(scores[0].getTotalScore() + 1);
            }
            holder.adapter.postScores.put(holder.postId, scores[0]);
            holder.bindScoreButton();
        }
    }
}
