/*
 * Builds the FriendListData for a FriendListView. Tribes come from the recent IM messages and
 * friends from the UserInfo rows stored in Realm. Both sources are read on the calling thread.
 * Converting users to SendContactBean and building the FriendListData happen on an io thread, and
 * the result goes to the view on the main thread.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class FriendListPresenterImpl implements FriendListPresenter {

    private FriendListView view;

    public FriendListPresenterImpl(FriendListView view) {
        this.view = view;
    }

    /**
     * Returns null when no Realm is available. Otherwise it returns unmanaged copies of all
     * UserInfo rows, which stay readable after the Realm is closed and on other threads.
     */
    private List<UserInfo> queryLocalFriends() {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return null;
        }
        RealmResults<UserInfo> results = realm.where(UserInfo.class).findAll();
        List<UserInfo> userInfoList = realm.copyFromRealm(results);
        realm.close();
        return userInfoList;
    }

    /**
     * Returns null if there are no recent messages, which FriendListData treats as no tribes. Each
     * tribe message with a conversation status of 0 becomes one SendContactBean flagged as a
     * tribe, and its tribe id serves as both id and openId.
     */
    private List<SendContactBean> queryRecentTribes() {
        List<MessageContentBean> recentMessages = RBMsgManager.getInstance().getRecentMessage();
        if (recentMessages == null) {
            return null;
        }
        List<SendContactBean> tribes = new ArrayList<>();
        int size = recentMessages.size();
        for (int i = 0; i < size; i++) {
            MessageContentBean messageBean = recentMessages.get(i);
            // No de-duplication is done here, so two qualifying messages with the same tribe id
            // give two entries.
            if (messageBean.isTribeMsg() && messageBean.getCvsStatus() == 0) {
                SendContactBean bean = new SendContactBean();
                bean.setNickName(messageBean.getUserName());
                bean.setAvatar(messageBean.getAvatarPath());
                bean.setOpenId(messageBean.getTribeId());
                bean.setId(messageBean.getTribeId());
                bean.setTribe(true);
                tribes.add(bean);
            }
        }
        return tribes;
    }

    @Override
    public void requestFriendList() {
        // Both lookups run synchronously before the observable is built, so their Realm and
        // message-manager access stays on the caller's thread.
        List<SendContactBean> collectiveList = queryRecentTribes();
        List<UserInfo> friendList = queryLocalFriends();

        Observable.fromCallable(() -> {
                    List<SendContactBean> myFriends = new ArrayList<>();
                    if (friendList != null) {
                        for (int i = 0; i < friendList.size(); i++) {
                            // Only users flagged as friends are kept. With 5 stored users of whom
                            // 3 are friends, myFriends ends with 3 beans.
                            if (friendList.get(i).isFriend()) {
                                UserInfo userInfo = friendList.get(i);
                                SendContactBean bean = new SendContactBean();
                                bean.setId(userInfo.getUid());
                                bean.setAvatar(userInfo.getAvatar());
                                bean.setNickName(userInfo.getName());
                                bean.setNamePinyin(userInfo.getNamePinyin());
                                bean.setOpenId(userInfo.getImpaasId());
                                bean.setTribe(false);
                                myFriends.add(bean);
                            }
                        }
                    }
                    return new FriendListData(collectiveList, myFriends);
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null view drops the result silently.
                    if (view != null) {
                        view.requestFriendListComplete(response);
                    }
                });
    }
}
