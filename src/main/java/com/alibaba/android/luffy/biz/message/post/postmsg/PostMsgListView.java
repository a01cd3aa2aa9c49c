/*
 * Callbacks from the presenter: a further page, a refreshed list with a hasPrevious flag, or an
 * error.
 */
package com.alibaba.android.luffy.biz.message.post.postmsg;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostMsgBean;

import java.util.List;

public interface PostMsgListView {
    void loadMoreData(List<PostMsgBean> postMsgBeans);

    void refreshData(List<PostMsgBean> postMsgBeans, boolean hasPrevious);

    void refreshError();
}
