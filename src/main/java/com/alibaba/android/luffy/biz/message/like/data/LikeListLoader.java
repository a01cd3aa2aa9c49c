/*
 * Contract for refreshing, paging by creation time and cancelling like-message loads.
 */
package com.alibaba.android.luffy.biz.message.like.data;

public interface LikeListLoader {
    void loadMoreLikeList(long gmtCreate);
    void refreshLikeList();
    void cancel();
}
