/*
 * Receives live feed results: a full refresh, the score and comment totals with ids, and an
 * appended page.
 */
package com.alibaba.android.luffy.biz.livefeed;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

public interface LiveFeedCallback {
    void refreshLiveFeed(List<FeedPostBean> list);
    void refreshLiveData(int socreCount, int commentCount, long senderID, long liveId);
    void loadMoreLiveFeed(List<FeedPostBean> list);
}
