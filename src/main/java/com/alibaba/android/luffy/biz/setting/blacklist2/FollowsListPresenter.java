/*
 * Pages the followed-users list with the same scheme as the fan list: one request at a time, a
 * cursor taken from the last user of each page, and 0 sent on refresh. The response is read as a
 * FansListVO.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.friend.FollowsListApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FollowBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FansListVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowsListPresenter {
    public interface FollowsListView {
        void updateFollowsList(List<FollowBean> fansList, boolean refresh);
    }

    /**
     * Cleared only in the response callback, so calls made while a request is running are dropped.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private long cursor = 0;
    private FollowsListView view;

    public void setView(FollowsListView view) {
        this.view = view;
    }

    public void requestFollowsList(final boolean refresh) {
        if (loading.getAndSet(true)) return;

        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            // A refresh sends 0 but leaves the field unchanged until the response arrives.
            params.put("cursor", Long.toString(refresh ? 0 : cursor));
            return (FansListVO) ApiRequestProxy.acquireVO(new FollowsListApi(), params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(fansListVO -> {
            loading.set(false);

            if (!BaseVO.isVOSuccess(fansListVO)) return;

            List<FollowBean> users = fansListVO.getFriendsList();
            if (users != null && users.size() > 0) {
                // The next page starts from this user's cursor; an empty page keeps the old
                // cursor.
                cursor = users.get(users.size() - 1).getCursor();
            }

            // The list may be null even on a successful response.
            if (view != null) view.updateFollowsList(fansListVO.getFriendsList(), refresh);
        });
    }
}
