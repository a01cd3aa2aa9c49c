/*
 * Runs tribe server operations (create, rename, leave, expel, invite) as RxJava 1 pipelines. Each
 * pipeline builds a parameter map, calls ApiRequestProxy.acquireVO on an io thread and reports to
 * the TribeActionView on the main thread. Leave, expel and invite each come in two flavours: one
 * keyed by tribeId and a "Normal" one keyed by groupId with different parameter names. Only the
 * latest leave, expel and invite subscriptions are kept, for cancel(); create and rename are not
 * tracked. Methods differ in whether they report failures to the view or stay silent.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.tribe.CreateTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.ExpelNormalTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.ExpelTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.InviteNormalTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.InviteTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.LogoutNormalTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.LogoutTribeApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.UpdateTribeApi;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.model.tribe.CreateTribeVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.ExpelTribeVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.InviteTribeVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.LogoutTribeVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.UpdateTribeVO;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TribeOperationPresenter {
    /**
     * Receives every result on the main thread.
     */
    private TribeActionView view;

    /**
     * Each field holds the most recent subscription of its kind; a second call overwrites it, so
     * cancel stops only the newest.
     */
    private Subscription logoutSubscription;
    private Subscription expelSubscription;
    private Subscription inviteSubscription;

    public TribeOperationPresenter(TribeActionView view){
        this.view = view;
    }

    /**
     * Unsubscribing stops delivery, so the view callbacks for pending leave, expel and invite
     * requests never fire.
     */
    public void cancel(){
        if(logoutSubscription != null && !logoutSubscription.isUnsubscribed()){
            logoutSubscription.unsubscribe();
        }
        if(expelSubscription != null && !expelSubscription.isUnsubscribed()){
            expelSubscription.unsubscribe();
        }
        if(inviteSubscription != null && !inviteSubscription.isUnsubscribed()){
            inviteSubscription.unsubscribe();
        }
    }

    /**
     * Needs at least two members; with fewer it returns without any view callback. A composite
     * avatar is generated before the create request.
     */
    public void createTribe(List<TribeMemberBean> memberList) {
        if(memberList == null || memberList.size() < 2){
            return;
        }
        new TribeAvatarGenerator(memberList, new TribeAvatarGenerator.Callback2(){

            @Override
            public void onError(String errMsg) {
                LogUtils.e("TribeOperationPresenter", "generate tribe avatar error: " + errMsg);
                // A failed avatar does not block creation; the tribe is created without one.
                requestCreateTribe(memberList, null);
            }

            @Override
            public void onGenerated(String avatarUrl) {
                requestCreateTribe(memberList, avatarUrl);
            }
        }).generate();
    }


    private void requestCreateTribe(List<TribeMemberBean> memberList, String avatarUrl){
        Observable
                .fromCallable(() -> {
                    // Uids are sent as a JSON array of strings, for example uids 101 and 202
                    // become ["101","202"].
                    List<String> list = new ArrayList<>();
                    for(TribeMemberBean member : memberList){
                        list.add(String.valueOf(member.getUid()));
                    }
                    Map<String, String> paramsMap = new HashMap<>();
                    // The avatar parameter is omitted when generation failed or gave an empty URL.
                    if(!TextUtils.isEmpty(avatarUrl)){
                        paramsMap.put("avatar", avatarUrl);
                    }
                    paramsMap.put("members", JSON.toJSONString(list));
                    CreateTribeApi api = new CreateTribeApi();
                    // acquireVO runs synchronously here, which is why the callable is moved to
                    // Schedulers.io().
                    return (CreateTribeVO) ApiRequestProxy.acquireVO(api, paramsMap, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            // A null response is reported as code "-1" with an empty message, the
                            // same shape updateTribeName uses for rejected input.
                            if(data == null){
                                view.showCreateTribeView(null, "-1", "");
                            }else{
                                // Success needs both the transport (mtop) flag and the business
                                // flag; otherwise the server's code and message go to the view
                                // with no tribe.
                                if(data.isMtopSuccess() && data.isBizSuccess()){
                                    view.showCreateTribeView(data.getTribeInfo(), data.getErrorCode(), data.getErrorMsg());
                                }else{
                                    view.showCreateTribeView(null, data.getErrorCode(), data.getErrorMsg());
                                }
                            }
                        }
                );
    }

    public void updateTribeName(final String tribeId, final String tribeName) {
        // The name must be 1 to 32 characters; a 33-character name is rejected with "-1" before
        // any request is made.
        if (TextUtils.isEmpty(tribeName) || TextUtils.isEmpty(tribeId) || tribeName.length() > 32) {
            view.updateTribeName(null, "-1", "");
            return;
        }

        Observable
                .fromCallable(() -> {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("groupId", tribeId);
                    paramsMap.put("groupName", tribeName);
                    UpdateTribeApi api = new UpdateTribeApi();
                    return (UpdateTribeVO) ApiRequestProxy.acquireVO(api, paramsMap, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            if(data == null){
                                view.updateTribeName(null, "-1", "");
                            }else{
                                if(data.isMtopSuccess() && data.isBizSuccess()){
                                    // On success the view gets back the requested name, not a
                                    // value read from the response.
                                    view.updateTribeName(tribeName, data.getErrorCode(), data.getErrorMsg());
                                }else{
                                    view.updateTribeName(null, data.getErrorCode(), data.getErrorMsg());
                                }
                            }
                        }
                );
    }

    /**
     * Only success reaches the view; a failed or null response produces no callback.
     */
    public void logoutTribeAction(final String tribeId) {
        logoutSubscription = Observable
                .just(tribeId)
                .map(id -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("tribeId", id);
                    LogoutTribeApi api = new LogoutTribeApi();
                    return (LogoutTribeVO) ApiRequestProxy.acquireVO(api, params, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if(data != null
                            && data.isMtopSuccess()
                            && data.isBizSuccess()
                    ){
                        try {
                            // Removes the local conversation, which needs a numeric id; a
                            // non-numeric id prints the stack trace and still reports success.
                            RBMsgManager.getInstance().deleteTribeConversation(Long.parseLong(tribeId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        view.showLogoutView(true);
                    }
                });
    }

    /**
     * Unlike logoutTribeAction, this variant also reports failure through showLogoutView(false).
     */
    public void logoutNormalTribeAction(final String groupId) {
        logoutSubscription = Observable
                .just(groupId)
                .map(id -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("groupId", id);
                    LogoutNormalTribeApi api = new LogoutNormalTribeApi();
                    return (LogoutTribeVO) ApiRequestProxy.acquireVO(api, params, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if(data != null
                            && data.isMtopSuccess()
                            && data.isBizSuccess()
                    ){
                        try {
                            RBMsgManager.getInstance().deleteTribeConversation(Long.parseLong(groupId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        view.showLogoutView(true);
                    } else {
                        view.showLogoutView(false);
                    }
                });
    }

    /**
     * An empty tribeId returns silently. uids is passed through unchanged and only success is
     * reported.
     */
    public void expelTribeAction(final String tribeId, String uids) {
        if(TextUtils.isEmpty(tribeId)){
            return;
        }
        expelSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("tribeId", tribeId);
            params.put("expeledUidStr", uids);
            ExpelTribeApi api = new ExpelTribeApi();
            return (ExpelTribeVO) ApiRequestProxy.acquireVO(api, params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(data -> {
            if(data != null
                    && data.isMtopSuccess()
                    && data.isBizSuccess()
            ){
                view.showExpelView(true);
            }
        });
    }

    /**
     * Reports both outcomes, unlike expelTribeAction.
     */
    public void expelNormalTribeAction(String groupId, String uids) {
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        expelSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("uids", uids);
            ExpelNormalTribeApi api = new ExpelNormalTribeApi();
            return (ExpelTribeVO) ApiRequestProxy.acquireVO(api, params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(data -> {
            if(data != null
                    && data.isMtopSuccess()
                    && data.isBizSuccess()
            ){
                view.showExpelView(true);
            } else{
                view.showExpelView(false);
            }
        });
    }

    /**
     * Any non-null response goes to the view with its result, code and message whatever its
     * success flags; a null response is dropped.
     */
    public void inviteTribeAction(final String tribeId, final String invitedUids) {
        if(TextUtils.isEmpty(tribeId)){
            return;
        }
        inviteSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("tribeId", tribeId);
            params.put("invitedUidsStr", invitedUids);
            InviteTribeApi api = new InviteTribeApi();
            return (InviteTribeVO) ApiRequestProxy.acquireVO(api, params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if(data == null){
                        return;
                    }
                    view.showInviteView(data.getResult(), data.getErrorCode(), data.getErrorMsg());
                });
    }

    /**
     * Same reporting as inviteTribeAction, but keyed by groupId with a "uids" parameter.
     */
    public void inviteNormalTribeAction(final String groupId, final String uids) {
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        inviteSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("uids", uids);
            InviteNormalTribeApi api = new InviteNormalTribeApi();
            return (InviteTribeVO) ApiRequestProxy.acquireVO(api, params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if(data == null){
                        return;
                    }
                    view.showInviteView(data.getResult(), data.getErrorCode(), data.getErrorMsg());
                });
    }
}
