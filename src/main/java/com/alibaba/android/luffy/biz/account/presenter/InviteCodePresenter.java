/*
 * Sends invitation-code requests off the main thread and reports the outcome to the view on the
 * main thread. Each method wraps its argument in a one-item Observable and builds a one-entry
 * parameter map in map(). It calls ApiRequestProxy.acquireVO on an io thread and then switches to
 * the main thread to call mView. The two subscriptions are kept in fields so that cancel() can
 * stop pending results from reaching the view.
 */
package com.alibaba.android.luffy.biz.account.presenter;

import com.alibaba.android.luffy.biz.account.contract.InviteCodeView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeRequireApi;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeValidateApi;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeRequireVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeValidateVO;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InviteCodePresenter {
    private InviteCodeView mView;
    /**
     * Holds only the latest require call. A second inviteCodeRequire overwrites this field without
     * unsubscribing the earlier one.
     */
    private Subscription mInviteCodeRequire;
    private Subscription mInviteCodeValidate;

    public InviteCodePresenter(InviteCodeView view) {
        mView = view;
    }

    public void inviteCodeRequire(String loc) {
        mInviteCodeRequire = rx.Observable.just(loc)
                .map(new Func1<String, InvitationCodeRequireVO>() {
                    @Override
                    public InvitationCodeRequireVO call(String str) {
                        // The request body has a single key, "loc", which carries the caller's
                        // value unchanged.
                        Map<String, String> mtopData = new HashMap<String, String>();
                        mtopData.put("loc", str);
                        return (InvitationCodeRequireVO) ApiRequestProxy.acquireVO(new InvitationCodeRequireApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InvitationCodeRequireVO>() {
                    @Override
                    public void call(InvitationCodeRequireVO invitationCodeRequireVO) {
                        // Success needs a non-null VO with both mtop and business success. A
                        // non-null failure shows its error message, while a null VO leads to no
                        // view call at all.
                        if(invitationCodeRequireVO != null && invitationCodeRequireVO.isMtopSuccess() && invitationCodeRequireVO.isBizSuccess()){
                            mView.showInviteCodeRequireView(invitationCodeRequireVO.getResult());
                        } else if(invitationCodeRequireVO != null){
                            mView.showInviteCodeErrorView(invitationCodeRequireVO.getErrorMsg());
                        }
                    }
                });
    }

    public void inviteCodeValidate(String code) {
        mInviteCodeValidate = rx.Observable.just(code)
                .map(new Func1<String, InvitationCodeValidateVO>() {
                    @Override
                    public InvitationCodeValidateVO call(String str) {
                        Map<String, String> mtopData = new HashMap<String, String>();
                        mtopData.put("code", str);
                        return (InvitationCodeValidateVO) ApiRequestProxy.acquireVO(new InvitationCodeValidateApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InvitationCodeValidateVO>() {
                    @Override
                    public void call(InvitationCodeValidateVO invitationCodeValidateVO) {
                        // Unlike the require path, success here passes no result to the view. A
                        // null VO again leaves the view untouched.
                        if(invitationCodeValidateVO != null && invitationCodeValidateVO.isMtopSuccess() && invitationCodeValidateVO.isBizSuccess()){
                            mView.showInviteCodeValidateView();
                        } else if(invitationCodeValidateVO != null){
                            mView.showInviteCodeErrorView(invitationCodeValidateVO.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * Stops pending results from reaching mView. The null check skips requests never started, and
     * the isUnsubscribed check makes repeated cancel calls do nothing.
     */
    public void cancel() {
        if(mInviteCodeRequire != null && !mInviteCodeRequire.isUnsubscribed()) mInviteCodeRequire.unsubscribe();
        if(mInviteCodeValidate != null && !mInviteCodeValidate.isUnsubscribed()) mInviteCodeValidate.unsubscribe();
    }
}
