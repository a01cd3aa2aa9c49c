/*
 * Runs the tribe network requests — list of nearby tribes, tribe friends, tribe info and joining a
 * tribe — and passes each result to a TribeView. Each request is built with
 * ApiRequestProxy.acquireVO on the RxJava io scheduler, and its result is delivered on the Android
 * main thread. Every request keeps its Subscription in a field per request kind, so cancel can
 * unsubscribe the latest one of each. setTribeEntryView must run before getShowTribeList, since it
 * sets both the view and the map manager that supplies the area id.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.tribe.GetShowTribesApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.GetTribeFriendsApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.GetTribeInfoApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.JoinTribeApi;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetShowTribesVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeFriendsVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeInfoVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.JoinTribeVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TribeDataLoader {
    private Subscription tribeInfoSubscription;
    private Subscription showTribesSubscription;
    private Subscription friendsSubscription;
    private Subscription joinSubscription;
    private TribeView view;
    private AMapManager userManager;

    /**
     * Only the subscription from the latest call of each kind is held, so an earlier request of
     * the same kind that is still running is not stopped here.
     */
    public void cancel() {
        if (showTribesSubscription != null && !showTribesSubscription.isUnsubscribed()) {
            showTribesSubscription.unsubscribe();
        }

        if (tribeInfoSubscription != null && !tribeInfoSubscription.isUnsubscribed()) {
            tribeInfoSubscription.unsubscribe();
        }

        if (friendsSubscription != null && !friendsSubscription.isUnsubscribed()) {
            friendsSubscription.unsubscribe();
        }

        if (joinSubscription != null && !joinSubscription.isUnsubscribed()) {
            joinSubscription.unsubscribe();
        }
    }

    /**
     * Observable.just evaluates getAoiID on the calling thread right away; only the API call in
     * map moves to the io thread. A failed or unsuccessful response shows the list view with null.
     */
    public void getShowTribeList() {
        showTribesSubscription = Observable.just(userManager.getAoiID())
                .map(new Func1<String, GetShowTribesVO>() {
                    @Override
                    public GetShowTribesVO call(String aoiId) {
                        Map<String, String> inputObj = new HashMap<>();
                        inputObj.put("aoiId", aoiId);
                        GetShowTribesApi api = new GetShowTribesApi();
                        return ApiRequestProxy.acquireVO(api, inputObj, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetShowTribesVO>() {
                    @Override
                    public void call(GetShowTribesVO getShowTribesVO) {
                        // A null view means the result is dropped.
                        if (view == null) {
                            return;
                        }

                        if (getShowTribesVO != null && getShowTribesVO.isBizSuccess() && getShowTribesVO.isMtopSuccess()) {
                            view.showTribeListView(getShowTribesVO.getTribeList());
                        } else {
                            view.showTribeListView(null);
                        }
                    }
                });
    }

    /**
     * The friends view is only updated on a response where both isBizSuccess and isMtopSuccess are
     * true; failures leave it unchanged.
     */
    public void getTribeFriends(final String tribeId) {
        friendsSubscription = Observable.just(tribeId)
                .map(new Func1<String, GetTribeFriendsVO>() {
                    @Override
                    public GetTribeFriendsVO call(String tribeId) {
                        Map<String, String> inputObj = new HashMap<>();
                        inputObj.put("tribeId", tribeId);
                        GetTribeFriendsApi api = new GetTribeFriendsApi();
                        return ApiRequestProxy.acquireVO(api, inputObj, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetTribeFriendsVO>() {
                    @Override
                    public void call(GetTribeFriendsVO vo) {
                        if (view == null) {
                            return;
                        }

                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            view.showTribeFriendsView(vo.getTribeFriendCount(), vo.getTribeFriendAvatar());
                        }
                    }
                });
    }

    /**
     * viewStatus is passed through unchanged to showTribeInfoView; an unsuccessful response leaves
     * the view unchanged.
     */
    public void getTribeInfo(final String tribeId, final int viewStatus) {
        tribeInfoSubscription = Observable.just(tribeId)
                .map(new Func1<String, GetTribeInfoVO>() {
                    @Override
                    public GetTribeInfoVO call(String tribeId) {
                        Map<String, String> inputObj = new HashMap<>();
                        inputObj.put("tribeId", tribeId);
                        GetTribeInfoApi api = new GetTribeInfoApi();
                        return ApiRequestProxy.acquireVO(api, inputObj, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetTribeInfoVO>() {
                    @Override
                    public void call(GetTribeInfoVO vo) {
                        if (view == null) {
                            return;
                        }
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            view.showTribeInfoView(vo.getTribeInfo(), viewStatus);
                        }
                    }
                });
    }

    /**
     * Needs a bean with a non-empty tribe id; otherwise it only logs and makes no request.
     */
    public void joinTribe(final TribeInfoBean tribeInfoBean) {
        if (tribeInfoBean != null && !TextUtils.isEmpty(tribeInfoBean.getTribeId())) {
            joinSubscription = Observable.just(tribeInfoBean.getTribeId())
                    .map(new Func1<String, JoinTribeVO>() {
                        @Override
                        public JoinTribeVO call(String tribeId) {
                            Map<String, String> inputObj = new HashMap<>();
                            inputObj.put("tribeId", tribeId);
                            JoinTribeApi api = new JoinTribeApi();
                            return ApiRequestProxy.acquireVO(api, inputObj, null);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JoinTribeVO>() {
                        @Override
                        public void call(JoinTribeVO vo) {
                            if (view == null) {
                                return;
                            }

                            // A null response passes three nulls. Otherwise the original bean is
                            // passed together with the response's error code and message whether
                            // or not the join succeeded, and the view reads the outcome from
                            // those.
                            if(vo ==null){
                                view.showTribeJoinView(null,null,null);
                            }else {
                                view.showTribeJoinView(tribeInfoBean,vo.getErrorCode(),vo.getErrorMsg());
                            }
                        }
                    });
            return;
        }
        LogUtils.LOG_IM_E("tribe","joinTribe error : mTribeId == null");
    }

    /**
     * Also fetches the map manager that getShowTribeList reads the area id from, which is why this
     * call must come first.
     */
    public void setTribeEntryView(TribeView view) {
        this.view = view;
        userManager = AMapManager.getInstance(RBApplication.getInstance());
    }
}
