/*
 * Contract for a presenter that loads a post's score list page by page, with refresh, load-more
 * and cancel.
 */
package com.alibaba.android.luffy.biz.score.presenter;

public interface IScorePresenter {

    void setView(IScoreView v);

    /**
     * 下拉刷新打分列表
     */
    void refreshScoreList();

    /**
     * 上拉加载打分列表
     */
    void loadMoreScoreList();

    /**
     * 取消发起的请求
     */
    void cancel();

}
