/*
 * Loads the invite reward history page by page and submits reward cash-out requests. Each network
 * call runs on the IO scheduler, and its result goes to a RewardRecordCallback on the Android main
 * thread. Refreshing and loading more share one request routine and one loading flag, so only one
 * page request is in flight at a time. The caller supplies the cursor for each further page. The
 * cash-out request does not use that flag.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.invite.InviteRewardRecordApi;
import com.alibaba.android.rainbow_data_remote.api.invite.RewardCashOutApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.InviteRewardRecordBean;
import com.alibaba.android.rainbow_data_remote.model.invite.InviteRewardRecordVO;
import com.alibaba.android.rainbow_data_remote.model.invite.RewardCashOutVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InviteRewardRecordPresenter {

    /**
     * Claimed by the public page methods before a request starts and cleared only inside the
     * result handler. A second refresh or load-more issued while one is pending is dropped, not
     * queued.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private RewardRecordCallback callback;

    public InviteRewardRecordPresenter(RewardRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends a fixed page size of 50 with the given cursor, and refresh picks which callback method
     * receives the result. A failed response still reaches the callback, with success false and a
     * null list.
     */
    private void requestRewardRecordPage(final long nextCursor, final boolean refresh) {
        rx.Observable.fromCallable(new Callable<InviteRewardRecordVO>() {
            @Override
            public InviteRewardRecordVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("limit", "50");
                params.put("cursor", Long.toString(nextCursor));
                return (InviteRewardRecordVO) ApiRequestProxy.acquireVO(new InviteRewardRecordApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InviteRewardRecordVO>() {
                    @Override
                    public void call(InviteRewardRecordVO inviteRewardRecordVO) {
                        boolean success = false;
                        List<InviteRewardRecordBean> list = null;
                        if (BaseVO.isVOSuccess(inviteRewardRecordVO)) {
                            success = true;
                            list = inviteRewardRecordVO.getList();
                        }
                        if (callback != null) {
                            if (refresh) {
                                callback.refreshRewardRecord(success, list);
                            } else {
                                callback.loadMoreRewardRecord(success, list);
                            }
                        }
                        // Cleared even when no callback is attached, which reopens the guard for
                        // the next refresh or load-more.
                        loading.set(false);
                    }
                });
    }

    public void loadMoreRewardRecord(long nextCursor) {
        // getAndSet checks and claims the flag in one step, so two quick calls cannot both start a
        // request.
        if (loading.getAndSet(true)) {
            return;
        }
        requestRewardRecordPage(nextCursor, false);
    }

    public void refreshRewardRecord() {
        if (loading.getAndSet(true)) {
            return;
        }
        // A refresh always restarts from cursor 0.
        requestRewardRecordPage(0, true);
    }

    public void requestRewardCashOut() {
        rx.Observable.fromCallable(new Callable<RewardCashOutVO>() {
            @Override
            public RewardCashOutVO call() throws Exception {
                return (RewardCashOutVO) ApiRequestProxy.acquireVO(new RewardCashOutApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RewardCashOutVO>() {
                    @Override
                    public void call(RewardCashOutVO rewardCashOutVO) {
                        if (callback == null) {
                            return;
                        }
                        // A null response produces no callback at all. A non-null failure passes
                        // the server's error code and message through.
                        if (rewardCashOutVO != null) {
                            if (BaseVO.isVOSuccess(rewardCashOutVO)) {
                                callback.requestRewardCashOut(true, null, null);
                            } else {
                                callback.requestRewardCashOut(false, rewardCashOutVO.getErrorCode(), rewardCashOutVO.getErrorMsg());
                            }
                        }
                    }
                });
    }

}
