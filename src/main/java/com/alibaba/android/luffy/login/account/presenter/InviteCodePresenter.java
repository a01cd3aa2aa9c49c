/*
 * Runs invite-code server requests off the main thread and reports each outcome to the
 * InviteCodeView on the main thread. The check and validate calls each put the code into a
 * one-entry parameter map, call their API through ApiRequestProxy on the io scheduler, and then
 * show either the validate view or the error view. The requirement query asks InviteCodeManager
 * instead and forwards its answer. The validation subscription is kept in a field so cancel can
 * stop a pending result from reaching the view.
 */
package com.alibaba.android.luffy.login.account.presenter;

import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.modules.account.common.InviteCodeView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.CheckInviterApi;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeValidateApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeValidateVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetVO;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteCodePresenter {

    private InviteCodeView view;
    private Subscription validateSubscription;
    private Subscription checkSubscription;

    public InviteCodePresenter(InviteCodeView view) {
        this.view = view;
    }

    /**
     * Unsubscribing drops a validation result that has not been delivered yet; with no request
     * made, or after it has completed, the call does nothing.
     */
    public void cancel() {
        if (validateSubscription != null && !validateSubscription.isUnsubscribed()) {
            validateSubscription.unsubscribe();
        }
    }

    public void inviteCodeCheck(String code) {
        // The check result carries the inviter's details, which are handed to the validate view;
        // the validate method below passes null there instead.
        checkSubscription = Observable.just(code)
                .map(s -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("code", s);
                    return (InviterGetVO) ApiRequestProxy.acquireVO(new CheckInviterApi(), params, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inviterGetVO -> {
                    // isVOSuccess decides success; a failed but non-null response shows its server
                    // message, while a null response makes no view call at all.
                    if (BaseVO.isVOSuccess(inviterGetVO)) {
                        view.showInviteCodeValidateView(inviterGetVO.getInviterInfo());
                    } else if (null != inviterGetVO) {
                        view.showInviteCodeErrorView(inviterGetVO.getErrorMsg());
                    }
                });
    }

    public void inviteCodeRequire(String channelId) {
        // The callback's success flag only says the lookup finished; whether a code is needed is
        // read afterwards from the manager's stored state.
        InviteCodeManager.getInstance().requestNeedInviteCodeByLocation(channelId, (success, message) -> {
            if (success) {
                view.showInviteCodeRequireView(InviteCodeManager.getInstance().needInviteCode());
            } else {
                view.showInviteCodeErrorView(message);
            }
        });
    }

    public void inviteCodeValidate(String code) {
        validateSubscription = Observable.just(code)
                .map(s -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("code", s);
                    return (InvitationCodeValidateVO) ApiRequestProxy.acquireVO(new InvitationCodeValidateApi(), params, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Success needs both the mtop and the biz flag; the validate view gets null
                    // because this endpoint's result is not read for inviter details.
                    if (null != vo && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        view.showInviteCodeValidateView(null);
                    } else if (null != vo) {
                        view.showInviteCodeErrorView(vo.getErrorMsg());
                    }
                });
    }
}
