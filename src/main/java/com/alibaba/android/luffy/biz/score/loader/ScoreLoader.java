/*
 * Pages a post's score list and reports the pages to a ScoreView.
 */
package com.alibaba.android.luffy.biz.score.loader;

public interface ScoreLoader {

    void refreshScoreList();
    void loadMoreScoreList(long lastGmtModified);

    void cancel();

    void setView(ScoreView view);
}
