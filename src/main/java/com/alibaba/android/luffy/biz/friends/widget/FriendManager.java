/*
 * Keeps the local Realm copy of the friend list in step with the server and answers queries about
 * it. A full friend sync replaces every stored UserInfo row with the server list, then starts a
 * care-list sync. That sync marks the returned friends as cared for and records their server order
 * in an index field, and the care queries sort by that field. Network calls run on the IO
 * scheduler, and their handlers write to Realm on the Android main thread and then announce
 * changes through EventBus. The profile fetch updates UserManager instead, and the query methods
 * read Realm synchronously on the calling thread.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.friends.y.SpecialFriendsUpdateEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.FriendRemindUpdateEvent;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.friend.CareFriendsListApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendListApi;
import com.alibaba.android.rainbow_data_remote.api.profile.GetUserProfileApi;
import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;
import com.alibaba.android.rainbow_data_remote.model.friend.CareFriendsListVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendListVO;
import com.alibaba.android.rainbow_data_remote.model.profile.GetUserProfileVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FriendManager {

    private static FriendManager instance;

    /**
     * Creates the instance lazily on first call. The method is synchronized, so concurrent first
     * calls get the same instance.
     */
    public static synchronized FriendManager getInstance() {
        if (instance == null) {
            instance = new FriendManager();
        }
        return instance;
    }

    /**
     * 服务器同步特别关心好友列表
     */
    public void fetchCareFriendsListFromServer() {
        rx.Observable
                .fromCallable(new Callable<CareFriendsListVO>() {
                    @Override
                    public CareFriendsListVO call() throws Exception {
                        CareFriendsListApi api = new CareFriendsListApi();
                        return (CareFriendsListVO) ApiRequestProxy.acquireVO(api, null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CareFriendsListVO>() {
                    @Override
                    public void call(CareFriendsListVO careFriendsListVO) {
                        // Only a response passing both the business and transport checks is
                        // applied. An empty care list still posts SpecialFriendsUpdateEvent.
                        if (careFriendsListVO != null && careFriendsListVO.isBizSuccess() && careFriendsListVO.isMtopSuccess()) {
                            List<UserInfo> careFriendsList = careFriendsListVO.getCareList();
                            if (careFriendsList != null && careFriendsList.size() > 0) {
                                Realm realm = RealmManager.getInstance().getRealm();
                                if (realm == null) {
                                    // Without a Realm this returns early, and
                                    // SpecialFriendsUpdateEvent is not posted.
                                    return;
                                }
                                // Each care entry updates only a friend row already stored under
                                // its uid, which is why this sync runs after the full friend list
                                // is written. The index records the server position: with care
                                // list [u7, u3], u7 gets index 0 and u3 gets index 1. A uid with
                                // no stored row is skipped, but its position is still used up.
                                for (int i = 0; i < careFriendsList.size(); i++) {
                                    UserInfo userInfo = realm.where(UserInfo.class).equalTo("uid", careFriendsList.get(i).getUid()).findFirst();
                                    if (userInfo != null) {
                                        // Each row is written in its own transaction.
                                        realm.beginTransaction();
                                        userInfo.setIndex(i);
                                        userInfo.setCare(true);
                                        userInfo.setCared(careFriendsList.get(i).isCared());
                                        realm.commitTransaction();
                                    }
                                }
                                realm.close();
                            }
                            EventBus.getDefault().post(new SpecialFriendsUpdateEvent());
                        }
                    }
                });
    }

    public void fetchFriendsFromServer() {
        rx.Observable
                .fromCallable(new Callable<FriendListVO>() {
                    @Override
                    public FriendListVO call() throws Exception {
                        FriendListApi api = new FriendListApi();
                        return (FriendListVO) ApiRequestProxy.acquireVO(api, null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendListVO>() {
                    @Override
                    public void call(FriendListVO friendListVO) {
                        // The result is a JSON array string parsed into UserInfo objects. A null
                        // VO, an empty result or an empty parsed list leaves stored data
                        // untouched.
                        if (friendListVO != null && !TextUtils.isEmpty(friendListVO.getResult())) {
                            List<UserInfo> friendsInfo = JsonParseUtil.parserJsonArray(UserInfo.class, friendListVO.getResult());
                            if (friendsInfo != null && friendsInfo.size() > 0) {
                                Realm realm = RealmManager.getInstance().getRealm();
                                if (realm == null) {
                                    return;
                                }
                                RealmResults<UserInfo> userInfoRealmResults = realm.where(UserInfo.class).findAll();
                                // Deleting the old rows and inserting the new list happen in one
                                // transaction, so the replacement commits as a single change.
                                // Friends dropped on the server disappear locally.
                                realm.beginTransaction();
                                if (userInfoRealmResults != null && userInfoRealmResults.size() > 0) {
                                    userInfoRealmResults.deleteAllFromRealm();
                                }
                                realm.copyToRealmOrUpdate(friendsInfo);
                                realm.commitTransaction();
                                realm.close();
                                // The care sync starts only after the commit, so its uid lookups
                                // find the fresh rows.
                                fetchCareFriendsListFromServer();
                                // While the red-dot preference is true (true is also its default),
                                // the reminder count is set to the list size minus one and
                                // FriendRemindUpdateEvent is posted. For example, 12 friends store
                                // 11.
                                if (PreferenceUtils.getInstance().getBoolean("key_show_special_friend_remind_red", true)) {
                                    PreferenceUtils.getInstance().putInt("key_show_special_friend_remind_count", friendsInfo.size() - 1);
                                    EventBus.getDefault().post(new FriendRemindUpdateEvent());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Copies avatar, name, gender and ding account from the profile into UserManager. A
     * failure or a null profile changes nothing.
     */
    public void fetchUserProfile() {
        rx.Observable
                .fromCallable(new Callable<GetUserProfileVO>() {
                    @Override
                    public GetUserProfileVO call() throws Exception {
                        GetUserProfileApi getUserProfileApi = new GetUserProfileApi();
                        HashMap<String, String> params = new HashMap<>();
                        // The current user's uid from UserManager selects whose profile is
                        // fetched.
                        params.put("uid", UserManager.getInstance().getUid());
                        return (GetUserProfileVO) ApiRequestProxy.acquireVO(getUserProfileApi, params, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetUserProfileVO>() {
                    @Override
                    public void call(GetUserProfileVO getUserProfileVO) {
                        if (getUserProfileVO != null) {
                            if (getUserProfileVO.isMtopSuccess() && getUserProfileVO.isBizSuccess()) {
                                UserProfileBean userProfileBean = JsonParseUtil.parserJsonObject(UserProfileBean.class, getUserProfileVO.getResult());
                                if (userProfileBean != null) {
                                    UserManager.getInstance().setUserAvatarAndName(userProfileBean.getAvatar(), userProfileBean.getName());
                                    UserManager.getInstance().setUserGender(userProfileBean.getGender());
                                    UserManager.getInstance().setDingAccount(userProfileBean.getDingTalkAccount());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Counts rows with isCare true. The ascending sort and the copy do not change the count.
     * Returns 0 when no Realm is available.
     */
    public int getCareFriendsCount() {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return 0;
        }
        RealmResults<UserInfo> careFriends = realm.where(UserInfo.class).equalTo("isCare", true).sort("index", Sort.ASCENDING).findAll();
        List<UserInfo> careFriendsList = realm.copyFromRealm(careFriends);
        realm.close();
        return careFriendsList != null ? careFriendsList.size() : 0;
    }

    /**
     * Returns a detached copy of cared-for friends, ordered by the index written during the care
     * sync. With isEveryCared true, it keeps only those whose isCared flag is also true. Returns
     * null when no Realm is available, and an empty list when none match.
     */
    public List<UserInfo> getCareFriendsList(boolean isEveryCared) {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return null;
        }
        RealmResults<UserInfo> careFriends = null;
        if (isEveryCared){
            careFriends = realm.where(UserInfo.class).equalTo("isCare", true).equalTo("isCared", true).findAll();
        } else {
            careFriends = realm.where(UserInfo.class).equalTo("isCare", true).findAll();
        }
        careFriends = careFriends.sort("index", Sort.ASCENDING);
        List<UserInfo> careFriendsList = realm.copyFromRealm(careFriends);
        realm.close();
        return careFriendsList;
    }

    /**
     * Non-positive uids are rejected without touching Realm. Otherwise any stored UserInfo row
     * with that uid counts as a friend.
     */
    public boolean isFriendByUid(long uid) {
        if (uid <= 0) {
            return false;
        }
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return false;
        }
        RealmResults<UserInfo> rr = realm.where(UserInfo.class).equalTo("uid", uid).findAll();
        if (rr != null && rr.size() > 0) {
            return true;
        }
        return false;
    }

}
