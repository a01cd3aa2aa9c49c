/*
 * Pages the fan list for a view. A single loading flag drops calls while a request is running.
 * Each successful page moves the cursor to the cursor of its last user, and the next non-refresh
 * call sends that value.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.friend.FansListApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FollowBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FansListVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FansListPresenter {
    public interface FansListView {
        void updateFansList(List<FollowBean> fansList, boolean refresh);
    }

    /**
     * Set by getAndSet(true) in requestFansList and cleared only in the response callback.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private long cursor = 0;
    private FansListView view;

    public void setView(FansListView view) {
        this.view = view;
    }

    public void requestFansList(final boolean refresh) {
        if (loading.getAndSet(true)) return;

        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            // A refresh sends 0 without resetting the field; the field changes only when a page
            // arrives.
            params.put("cursor", Long.toString(refresh ? 0 : cursor));
            return (FansListVO) ApiRequestProxy.acquireVO(new FansListApi(), params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(fansListVO -> {
            loading.set(false);

            if (!BaseVO.isVOSuccess(fansListVO)) return;

            List<FollowBean> users = fansListVO.getFriendsList();
            if (users != null && users.size() > 0) {
                // An empty or missing list leaves the cursor as it was.
                cursor = users.get(users.size() - 1).getCursor();
            }

            // refresh tells the view how to apply the page; a refresh requests from cursor 0.
            if (view != null) view.updateFansList(fansListVO.getFriendsList(), refresh);
        });
    }
}
