/*
 * Loads the data for the forward screen and reports it to an ISendEditView. requestContant reads
 * recent conversations and stored friends from Realm on an io thread, keeps only real friends,
 * wraps both lists in SendEditContent and delivers it on the main thread. requestUserRelationship
 * joins the given uids into one parameter, calls the friend-relationship API off the main thread
 * and hands back two uid lists, one of friends and one of strangers. Both Realm reads leave out
 * the uid held in LAN_LAN_ASSISTANT_UID.
 */
package com.alibaba.android.luffy.biz.sendedit.presenter;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.friends.model.ConversationBean;
import com.alibaba.android.luffy.biz.friends.model.FriendBean;
import com.alibaba.android.luffy.biz.sendedit.bean.SendEditContent;
import com.alibaba.android.luffy.database.RealmUtils;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * presenter逻辑
 */
public class SendEditPresenter implements ISendEditPresenter {
    private static final long LAN_LAN_ASSISTANT_UID = 1903L;
    /**
     * Every callback checks this for null before calling it.
     */
    private ISendEditView mView;

    public SendEditPresenter(ISendEditView view) {
        mView = view;
    }

    @Override
    public void requestContant() {
        //异步编码
        Observable.fromCallable(new Callable<SendEditContent>() {
            @Override
            public SendEditContent call() throws Exception {
                // Both lists are copies detached from Realm, so they stay usable after the Realm
                // is closed and on the main thread. The recent list is not filtered by isFriend.
                List<FriendBean> recentList = getRecentList();
                List<FriendBean> allList = getAllList();
                if (allList != null) {
                    // Removes non-friends in place, and i-- revisits the slot the next item
                    // shifted into. For [friend, stranger, stranger, friend], removing index 1
                    // moves the second stranger to index 1, which is then checked again.
                    for (int i = 0; i < allList.size(); i++) {
                        if (!allList.get(i).isFriend()) {
                            allList.remove(i);
                            i--;
                        }
                    }
                }
                return new SendEditContent(recentList, allList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SendEditContent>() {
            @Override
            public void call(SendEditContent content) {
                //完成回调
                if (mView != null) {
                    mView.requestContantComplete(content);
                }
            }
        }, new Action1<Throwable>() {
            // Any exception from the Realm reads or from building SendEditContent lands here, and
            // the view gets no callback.
            @Override
            public void call(Throwable throwable) {
                //加载失败
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void requestUserRelationship(final List<Long> uids) {
        // A null or empty list returns at once, with no request and no callback.
        if(uids == null || uids.size() == 0) {
            return;
        }
        Observable.fromCallable(new Callable<FriendRelationshipRequestVO>() {
            @Override
            public FriendRelationshipRequestVO call() throws Exception {
                // Builds a comma-separated string, so [3, 7, 9] becomes "3,7,9". The first uid is
                // added before the loop so that no separator comes first.
                StringBuilder uidStr = new StringBuilder();
                uidStr.append(uids.get(0));
                for (int i = 1; i < uids.size(); i++) {
                    uidStr.append(",");
                    uidStr.append(uids.get(i));
                }
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("targetUids", uidStr.toString());
                return (FriendRelationshipRequestVO) ApiRequestProxy.acquireVO(new FriendRelationshipRequestApi(), paramMap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendRelationshipRequestVO>() {
            @Override
            public void call(FriendRelationshipRequestVO vo) {
                // The view is called only when the response exists, both success flags are set and
                // the list is non-null. Any other outcome is dropped.
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    List<FriendRelationBean> resultList = vo.getList();
                    if (resultList != null) {
                        List<Long> friendList = new ArrayList<>();
                        List<Long> strangerList = new ArrayList<>();
                        // Each result goes into exactly one of the two lists, chosen by its
                        // isFriend flag, in response order.
                        for (int i = 0; i < resultList.size(); i++) {
                            if (resultList.get(i).isFriend()) {
                                friendList.add(resultList.get(i).getUid());
                            } else {
                                strangerList.add(resultList.get(i).getUid());
                            }
                        }
                        if (mView != null) {
                            mView.requestFriendRelation(friendList, strangerList);
                        }
                    }
                }
            }
        });
    }

    /**
     * 去除掉兰兰小秘书的
     */
    private List<FriendBean> getAllList() {
        // The Realm instance opened here is closed in finally. copyFromRealm makes unmanaged
        // copies first, so the returned beans do not depend on the open Realm.
        Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
        try {
            // FriendBean stores uid as a number, so this exclusion compares a long, unlike the
            // string comparison in getRecentList.
            List<FriendBean> friendBeanList = realm.copyFromRealm(realm.where(FriendBean.class).notEqualTo("uid", LAN_LAN_ASSISTANT_UID ).findAll());
            return friendBeanList;
        } finally {
            realm.close();
        }
    }

    /**
     * 获取最多10条最近转发的人
     */
    private List<FriendBean> getRecentList() {
        Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
        try {
            // Newest conversations come first, ordered by senderTime. ConversationBean keeps uid
            // as a string, hence String.valueOf.
            List<ConversationBean> beans = realm.copyFromRealm(realm.where(ConversationBean.class).notEqualTo("uid", String.valueOf(LAN_LAN_ASSISTANT_UID)).findAll().sort("senderTime", Sort.DESCENDING));
            if (beans == null) {
                return null;
            }
            List<FriendBean> recentFriends = new ArrayList<>();
            // Takes at most the first 10, which are the 10 most recent. Only name, avatar and uid
            // are filled. An empty uid leaves the bean's default uid, and a non-numeric one makes
            // Long.parseLong throw, which ends requestContant in its error callback.
            for (int i = 0; i < beans.size() && i < 10; i++) {
                FriendBean bean = new FriendBean();
                bean.setName(beans.get(i).getNickName());
                bean.setAvatar(beans.get(i).getAvatar());
                if (!TextUtils.isEmpty(beans.get(i).getUid())) {
                    bean.setUid(Long.parseLong(beans.get(i).getUid()));
                }
                recentFriends.add(bean);
            }
            return recentFriends;
        } finally {
            realm.close();
        }
    }
}
