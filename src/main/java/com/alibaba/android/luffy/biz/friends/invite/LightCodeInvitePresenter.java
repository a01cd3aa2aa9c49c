/*
 * Drives an invite screen: it pages through light-code invite entries for one sender, deletes
 * single entries, and fetches the join-reward status, invite count, inviter and plain invite
 * codes. Each operation runs its API call on the IO scheduler and reports to an InviteCallback on
 * the Android main thread, passing a success flag plus data or null. Paging keeps its own cursor
 * and a refresh timestamp across calls. A single loading flag allows one page request at a time,
 * and the other requests are not gated by it. Most results count as successful only when the VO is
 * non-null and both its transport and business checks pass.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.InviteCodeGetAllApi;
import com.alibaba.android.rainbow_data_remote.api.account.InviteCountApi;
import com.alibaba.android.rainbow_data_remote.api.account.InviterGetApi;
import com.alibaba.android.rainbow_data_remote.api.account.LightFaceDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.account.LightFaceInviteCodeApi;
import com.alibaba.android.rainbow_data_remote.api.invite.HasJoinInviteRewardApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviteCodeGetAllVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviteCountVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetVO;
import com.alibaba.android.rainbow_data_remote.model.account.LightFaceDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.account.LightFaceInviteCodeVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.model.invite.HasJoinInviteRewardVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LightCodeInvitePresenter {

    /**
     * Cursor for the next page. Each refresh resets it to 0, and only a successful page response
     * replaces it, so a failed page leaves it unchanged and the next load-more asks for the same
     * page again.
     */
    private long nextCursor;
    /**
     * Time of the last refresh in milliseconds. Every later load-more sends it, so all pages of
     * one listing carry the same timestamp. It stays 0 until the first refresh.
     */
    private long lastRefreshTime;

    /**
     * Claimed by refreshLightCode and loadMoreLightCode before a request and released in the page
     * result handler, so overlapping page requests are dropped.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private InviteCallback callback;
    /**
     * Sent as the senderId parameter of every page request.
     */
    private String senderId;

    public LightCodeInvitePresenter(InviteCallback callback, String senderId) {
        this.callback = callback;
        this.senderId = senderId;
    }

    /**
     * Requests one page of 20 entries at the given cursor and timestamp. The outcome goes to
     * refreshLightCode or loadMoreLightCode on the callback, chosen by refresh.
     */
    private void requestLightCodePage(final long timestamp, final long cursor, final boolean refresh) {

        rx.Observable
                .fromCallable(new Callable<LightFaceInviteCodeVO>() {
                    @Override
                    public LightFaceInviteCodeVO call() throws Exception {
                        LightFaceInviteCodeApi api = new LightFaceInviteCodeApi();
                        Map<String, String> params = new HashMap<>();
                        params.put("pageSize", "20");
                        params.put("cursor", Long.toString(cursor));
                        params.put("timestamp", Long.toString(timestamp));
                        params.put("senderId", senderId);

                        return (LightFaceInviteCodeVO) ApiRequestProxy.acquireVO(api, params, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LightFaceInviteCodeVO>() {
                    @Override
                    public void call(LightFaceInviteCodeVO lightFaceInviteCodeVO) {
                        boolean requestSuccess = false;
                        List<FaceLightBean> faceLightBeanList = null;
                        if (lightFaceInviteCodeVO != null && lightFaceInviteCodeVO.isMtopSuccess() && lightFaceInviteCodeVO.isBizSuccess()) {
                            requestSuccess = true;
                            // Stored before the callback runs, and the next loadMoreLightCode call
                            // sends it.
                            nextCursor = lightFaceInviteCodeVO.getNextCursor();
                            faceLightBeanList = lightFaceInviteCodeVO.getList();
                        }
                        if (callback != null) {
                                if (refresh) {
                                    callback.refreshLightCode(requestSuccess, faceLightBeanList);
                            } else {
                                    callback.loadMoreLightCode(requestSuccess, faceLightBeanList);
                            }
                        }
                        // Released after the callback, even when no callback is attached. A
                        // load-more issued from within the callback is still rejected, because the
                        // flag stays set until this line.
                        loading.set(false);
                    }
                });
    }

    public void deleteInvite(final FaceLightBean bean) {
        // When the bean or its lighted face id is missing or empty, nothing is sent and no
        // callback is made.
        if (bean == null || TextUtils.isEmpty(bean.getLightedFaceId())) {
            return;
        }
        rx.Observable
                .fromCallable(new Callable<LightFaceDeleteVO>() {
                    @Override
                    public LightFaceDeleteVO call() throws Exception {
                        LightFaceDeleteApi api = new LightFaceDeleteApi();
                        Map<String, String> params = new HashMap<>();
                        params.put("faceId", bean.getLightedFaceId());
                        return (LightFaceDeleteVO) ApiRequestProxy.acquireVO(api, params, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LightFaceDeleteVO>() {
                    @Override
                    public void call(LightFaceDeleteVO lightFaceDeleteVO) {
                        boolean requestSuccess = false;
                        if (lightFaceDeleteVO != null && lightFaceDeleteVO.isMtopSuccess() && lightFaceDeleteVO.isBizSuccess()) {
                            requestSuccess = true;
                        }
                        if (callback != null) {
                            // The original bean is handed back with the result, so the caller
                            // knows which entry the outcome belongs to.
                            callback.deleteInvite(requestSuccess, bean);
                        }
                    }
                });
    }

    public void loadMoreLightCode() {
        if (loading.getAndSet(true)) {
            return;
        }
        // Load-more reuses the last refresh time and the stored cursor. If it is called before any
        // refresh, it sends timestamp 0 and cursor 0.
        requestLightCodePage(lastRefreshTime, nextCursor, false);
    }

    public void refreshLightCode() {
        if (loading.getAndSet(true)) {
            return;
        }
        // A fresh timestamp and cursor 0 are stored before the request, so later load-more calls
        // continue this listing.
        lastRefreshTime = System.currentTimeMillis();
        nextCursor = 0;
        requestLightCodePage(lastRefreshTime, nextCursor, true);
    }

    public void requestHasJoinReward() {
        rx.Observable
                .fromCallable(new Callable<HasJoinInviteRewardVO>() {
                    @Override
                    public HasJoinInviteRewardVO call() throws Exception {
                        HasJoinInviteRewardApi api = new HasJoinInviteRewardApi();
                        return (HasJoinInviteRewardVO) ApiRequestProxy.acquireVO(api, null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HasJoinInviteRewardVO>() {
                    @Override
                    public void call(HasJoinInviteRewardVO hasJoinInviteRewardVO) {
                        if (callback == null) {
                            return;
                        }
                        // Unlike the other handlers here, this one relies on BaseVO.isVOSuccess
                        // for the response check. Failure reports false with a null bean.
                        if (BaseVO.isVOSuccess(hasJoinInviteRewardVO)) {
                            callback.requestHasJoinReward(true, hasJoinInviteRewardVO.getBean());
                        } else {
                            callback.requestHasJoinReward(false, null);
                        }
                    }
                });
    }

    public void requestInviteCount() {
        rx.Observable
                .fromCallable(new Callable<InviteCountVO>() {
                    @Override
                    public InviteCountVO call() throws Exception {
                        InviteCountApi api = new InviteCountApi();
                        return (InviteCountVO) ApiRequestProxy.acquireVO(api, null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InviteCountVO>() {
                    @Override
                    public void call(InviteCountVO inviteCountVO) {
                        if (callback == null) {
                            return;
                        }
                        if (inviteCountVO != null && inviteCountVO.isMtopSuccess() && inviteCountVO.isBizSuccess()) {
                            callback.requestInviteCount(true, inviteCountVO.getCount());
                        } else {
                            // A failed request reports a count of 0, which only the success flag
                            // distinguishes from a real zero.
                            callback.requestInviteCount(false, 0);
                        }
                    }
                });
    }

    public void requestInviter() {
        rx.Observable
                .fromCallable(new Callable<InviterGetVO>() {
                    @Override
                    public InviterGetVO call() throws Exception {
                        InviterGetApi api = new InviterGetApi();
                        return (InviterGetVO) ApiRequestProxy.acquireVO(api, null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InviterGetVO>() {
                    @Override
                    public void call(InviterGetVO inviterGetVO) {
                        if (callback == null) {
                            return;
                        }
                        if (inviterGetVO != null && inviterGetVO.isMtopSuccess() && inviterGetVO.isBizSuccess()) {
                            callback.requestInviter(true, inviterGetVO.getInviterInfo());
                        } else {
                            // Failure passes a null inviter.
                            callback.requestInviter(false, null);
                        }
                    }
                });
    }

    public void requestNormalCode() {
        rx.Observable
                .fromCallable(new Callable<InviteCodeGetAllVO>() {
                    @Override
                    public InviteCodeGetAllVO call() throws Exception {
                        InviteCodeGetAllApi api = new InviteCodeGetAllApi();
                        return (InviteCodeGetAllVO) ApiRequestProxy.acquireVO(api, null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InviteCodeGetAllVO>() {
                    @Override
                    public void call(InviteCodeGetAllVO inviteCodeGetAllVO) {
                        if (callback == null) {
                            return;
                        }
                        if (inviteCodeGetAllVO != null && inviteCodeGetAllVO.isMtopSuccess() && inviteCodeGetAllVO.isBizSuccess()) {
                            callback.requestNormalCode(true, inviteCodeGetAllVO.getInviteCodeList(), inviteCodeGetAllVO.getType());
                        } else {
                            // On failure both the code list and the type are null.
                            callback.requestNormalCode(false, null, null);
                        }
                    }
                });
    }

}
