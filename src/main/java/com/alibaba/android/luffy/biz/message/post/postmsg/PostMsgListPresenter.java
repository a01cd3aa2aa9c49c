/*
 * Contract for paging post messages: refresh, load more from a gmtCreate value, or cancel.
 */
package com.alibaba.android.luffy.biz.message.post.postmsg;

public interface PostMsgListPresenter {
    void loadMorePostMsgList(long gmtCreate);

    void refreshPostMsgList();

    void cancel();
}
