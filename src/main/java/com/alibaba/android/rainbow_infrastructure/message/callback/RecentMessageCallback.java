/*
 * Delivers a refreshed recent-message list with an int count, the same signature as
 * IMMessageListener.onRefreshRecentMsg.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;

import java.util.List;

public interface RecentMessageCallback {
    void onRefresh(int count, List<MessageContentBean> messages);
}
