/*
 * Callbacks the presenter invokes on the main thread with refreshed pages, appended pages and
 * delete outcomes, each carrying a success flag.
 */
package com.alibaba.android.luffy.biz.home.message;

import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;

import java.util.List;

public interface FriendRequestView {
    void refreshData(List<FriendRequestBean> list, int count, boolean isSuccess);

    void deleteData(FriendRequestBean bean, boolean isSuccess, String msg);

    void loadMoreData(List<FriendRequestBean> list, boolean isSuccess);
}
