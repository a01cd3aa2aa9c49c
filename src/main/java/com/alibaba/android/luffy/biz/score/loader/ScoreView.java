/*
 * Receives loaded pages: refreshList replaces the shown rows, and loadMoreList appends to them.
 */
package com.alibaba.android.luffy.biz.score.loader;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;

import java.util.List;

public interface ScoreView {
    void loadMoreList(List<PostScoreModel> moreScoreList);
    void refreshList(List<PostScoreModel> scoreList);
}
