/*
 * Receives score pages from the presenter: refreshList gets the first page after a refresh, and
 * loadMoreList gets each later page.
 */
package com.alibaba.android.luffy.biz.score.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;

import java.util.List;

public interface IScoreView {

    /**
     * 刷新打分列表
     * @param list
     */
    void refreshList(List<PostScoreModel> list);

    /**
     * 加载更多的打分列表
     * @param list
     */
    void loadMoreList(List<PostScoreModel> list);

}
