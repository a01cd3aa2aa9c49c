/*
 * Sends greeting and friend-request calls to the remote API off the main thread and reports each
 * outcome to a SayHelloView. Both methods wrap blocking ApiRequestProxy.acquireVO calls in
 * Observable.fromCallable and run them on the io scheduler. The returned VO is turned into a
 * boolean and a status code on the main thread. The presenter keeps no state besides the view it
 * reports to.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.SaveLastSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.InsetSayHelloApi;
import com.alibaba.android.rainbow_data_remote.model.account.SaveLastSayHelloVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SayHelloPresenter {
    /**
     * Called from main-thread subscribers after each request completes, so it must still be usable
     * when a response arrives.
     */
    private SayHelloView view;
    public SayHelloPresenter(SayHelloView view) {
        this.view = view;
    }

    public interface SayHelloView {
        void showSendSayHelloView(boolean success);
        void showAddFriendView(boolean success, String errCode);
    }

    /**
     * InsetSayHelloApi is called first on the io scheduler, and its result is ignored. The friend
     * request then runs there too, and its result is delivered on the main thread.
     */
    public void addFriendRequest(final String targetUid) {
        Map<String, String> params = new HashMap<>();
        // Used only by the first, say-hello insert call; the friend request builds its own map.
        params.put("targetUid", targetUid);
        Observable.fromCallable(() -> {
            ApiRequestProxy.acquireVO(new InsetSayHelloApi(), params, null);
            Map<String, String> paramsAdd = new HashMap<>();
            paramsAdd.put("targetUid", targetUid);
            // The friend request is tagged with source "post" alongside the same targetUid.
            paramsAdd.put("source", "post");
            return (FriendRequestVO) ApiRequestProxy.acquireVO(new FriendRequestApi(), paramsAdd, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friendRequestVO -> {
                    // A full success is reported as true with code "200".
                    if(friendRequestVO != null && friendRequestVO.isMtopSuccess() && friendRequestVO.isBizSuccess()) {
                        view.showAddFriendView(true, "200");
                    }
                    else if(friendRequestVO != null && friendRequestVO.getErrorCode().equals("20010")) {
                        view.showAddFriendView(true, "20010");
                    }
                    else {
                        // A null VO or any other error is reported as false with code "0".
                        view.showAddFriendView(false, "0");
                    }
                });
    }

    /**
     * Sends the sender, receiver and animojiType in one request. The view gets true only when the
     * VO is non-null and both its biz and mtop flags succeed.
     */
    public void sendSayHelloMessage(String fromId,String toId,String animojiType) {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("fromId",fromId);
            params.put("toId",toId);
            params.put("animojiType",animojiType);
            return (SaveLastSayHelloVO) ApiRequestProxy.acquireVO(new SaveLastSayHelloApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inRelationshipVO -> {
                    if(inRelationshipVO != null && inRelationshipVO.isBizSuccess() && inRelationshipVO.isMtopSuccess()) {
                        view.showSendSayHelloView(true);
                    }
                    else {
                        view.showSendSayHelloView(false);
                    }
                });
    }
}
