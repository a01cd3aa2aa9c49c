/*
 * Sends friend-relationship requests for a target user and reports each outcome to a
 * FriendRelationshipView. Each public method wraps one or two blocking ApiRequestProxy calls in an
 * Observable. That work runs on the io scheduler, and the result is delivered on the Android main
 * thread to the view passed to the constructor. The only state the methods share is that view, so
 * they may be called in any order, and several may be in flight at once.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.SaveLastSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.friend.AllowSendMessageApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.InsetSayHelloApi;
import com.alibaba.android.rainbow_data_remote.model.account.SaveLastSayHelloVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AllowSendMessageVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * Desc: 好友关系的逻辑处理
 */

public class FriendPresenter {
    /**
     * Set once by the constructor and used in every callback without a null check, so the
     * constructor must receive a non-null view.
     */
    private FriendRelationshipView mView;
    public FriendPresenter(FriendRelationshipView view) {
        this.mView = view;
    }

    /**
     * Two requests are made, both in the Observable on the io scheduler. The say-hello insert goes
     * first and its result is ignored; then the friend request.
     */
    public void addFriendRequest(final String uid) {
        // Built on the calling thread and read later on the io thread by the say-hello insert,
        // which receives only targetUid. The friend request builds its own map that also carries
        // source=post.
        Map<String, String> param = new HashMap<>();
        param.put("targetUid", uid);

        // 发送好友请求
        Observable.fromCallable(new Callable<FriendRequestVO>() {

            @Override
            public FriendRequestVO call() throws Exception {
                ApiRequestProxy.acquireVO(new InsetSayHelloApi(), param, null);
                Map paramMap = new HashMap<>();
                paramMap.put("targetUid", uid);
                paramMap.put("source", "post");
                return (FriendRequestVO) ApiRequestProxy.acquireVO(new FriendRequestApi(), paramMap, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendRequestVO>() {
            @Override
            public void call(FriendRequestVO friendRequestVO) {
                // Plain success needs both the transport flag and the business flag to be true,
                // and is reported with code "200".
                if (friendRequestVO != null && friendRequestVO.isMtopSuccess() && friendRequestVO.isBizSuccess()) {
                    mView.showAddFriendView(true, "200");
                } else {
                    // Error code "20010" is still reported as success but with that code, so the
                    // view can tell it apart. Any other failure, including a null response, gives
                    // false with "0".
                    if (friendRequestVO != null && friendRequestVO.getErrorCode().equals("20010")) {
                        mView.showAddFriendView(true, "20010");
                    } else {
                        mView.showAddFriendView(false, "0");
                    }
                }
            }
        });
    }

    /**
     * 读取用户禁言的状态
     */
    public void getUserGagStatus(final String uid) {
        rx.Observable.fromCallable(new Callable<AllowSendMessageVO>() {
            @Override
            public AllowSendMessageVO call() {
                Map map = new HashMap();
                map.put("targetUid", uid);
                return (AllowSendMessageVO) ApiRequestProxy.acquireVO(new AllowSendMessageApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AllowSendMessageVO>() {
            @Override
            public void call(AllowSendMessageVO vo) {
                // Only a fully successful response reaches the view. On a null or failed response
                // nothing is called, so the view keeps whatever gag state it had.
                if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                    mView.showGagView(vo.isAllow(), vo.getForbidType(), vo.getForbidReason());
                }
            }
        });
    }

    public void sendSayHelloMessage(final String uid, final String targetUid, final String animojiType) {
        // 发送打招呼请求
        rx.Observable.fromCallable(new Callable<SaveLastSayHelloVO>() {

            @Override
            public SaveLastSayHelloVO call() throws Exception {
                // The caller supplies both the sender and the receiver, unlike addFriendRequest,
                // which sends only the target; animojiType is forwarded as given.
                Map map = new HashMap();
                map.put("fromId", uid);
                map.put("toId", targetUid);
                map.put("animojiType", animojiType);
                return (SaveLastSayHelloVO) ApiRequestProxy.acquireVO(new SaveLastSayHelloApi(), map, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SaveLastSayHelloVO>() {
                    @Override
                    public void call(SaveLastSayHelloVO saveLastSayHelloVO) {
                        // The view only learns true or false here; no error code from the response
                        // is passed on.
                        if (saveLastSayHelloVO != null && saveLastSayHelloVO.isBizSuccess() && saveLastSayHelloVO.isMtopSuccess()) {
                            mView.showSendSayHelloView(true);
                        } else {
                            mView.showSendSayHelloView(false);
                        }
                    }
                });
    }

    /**
     * The presenter calls these on the Android main thread once a request finishes. showGagView is
     * called only on success; the other two are called on both outcomes.
     */
    public interface FriendRelationshipView {
        void showAddFriendView(boolean success, String resultCode);

        void showSendSayHelloView(boolean success);

        void showGagView(boolean app, int forbidType, String forbidReason);
    }
}
