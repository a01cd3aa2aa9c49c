/*
 * Loads the friend list and the current user's profile from the server. Both methods run the
 * request on RxJava's io scheduler and handle the result on the Android main thread. A non-empty
 * friend list replaces the locally stored FriendBean rows in one Realm transaction. A successful
 * profile updates the avatar and name that UserManager holds. One lazily created instance is
 * shared through getInstance.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;
import com.alibaba.android.luffy.biz.friends.model.FriendBean;
import com.alibaba.android.luffy.database.RealmUtils;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendListApi;
import com.alibaba.android.rainbow_data_remote.api.profile.GetUserProfileApi;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendListVO;
import com.alibaba.android.rainbow_data_remote.model.profile.GetUserProfileVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class FriendsManager {
    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls still build a single instance.
     */
    private static FriendsManager mInstance;

    public static synchronized FriendsManager getInstance(){
        if(mInstance == null){
            mInstance = new FriendsManager();
        }
        return mInstance;
    }

    public void fetchFriendsFromServer(){
        // request on the io scheduler, handle the result on the main thread
        Observable.fromCallable(new Callable<FriendListVO>() {
            @Override
            public FriendListVO call() throws Exception {
                // No parameters are sent. Any exception thrown here, including a failed cast, goes
                // to the error callback rather than to the success handler.
                return (FriendListVO) ApiRequestProxy.acquireVO(new FriendListApi(),
                        null,
                        null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendListVO>() {
                    @Override
                    public void call(FriendListVO friendListVO) {
                        // An empty result string, or a null or empty parsed list, skips the write,
                        // so an empty response never clears the stored friends.
                        if(friendListVO != null && !TextUtils.isEmpty(friendListVO.getResult())){
                            List<FriendBean> friendBeens = JsonParseUtil.parserJsonArray(FriendBean.class,friendListVO.getResult());
                            if(friendBeens != null && friendBeens.size() > 0){
                                // The Realm is opened on the main thread, where this subscriber
                                // runs, and it is closed only after the commit.
                                Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
                                RealmList<FriendBean> newFriends = new RealmList<>();
                                newFriends.addAll(friendBeens);
                                // The old rows are queried before the transaction begins but
                                // deleted inside it together with the insert. Readers therefore
                                // see either the old list or the new one, never an empty table.
                                RealmResults<FriendBean> oldFriends = realm.where(FriendBean.class).findAll();
                                realm.beginTransaction();
                                if(oldFriends != null && oldFriends.size() > 0){
                                    oldFriends.deleteAllFromRealm();
                                }
                                // copyToRealm stores managed copies of every bean in the list; the
                                // parsed beans themselves stay unmanaged.
                                realm.copyToRealm(newFriends);
                                realm.commitTransaction();
                                realm.close();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request or an unparsable list leaves the local rows as they were.
                    }
                });

    }


    public void fetchUserProfile(){
        // request on the io scheduler, handle the result on the main thread
        Observable.fromCallable(new Callable<GetUserProfileVO>() {
            @Override
            public GetUserProfileVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                // The profile is always requested for the uid currently held by UserManager.
                params.put("uid", UserManager.getInstance().getUid());

                // Exceptions from the request or the cast reach the error callback below, which
                // ignores them.
                return (GetUserProfileVO) ApiRequestProxy.acquireVO(new GetUserProfileApi(),
                        params,
                        null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetUserProfileVO>() {
                    @Override
                    public void call(GetUserProfileVO userProfileVO) {
                        // Both the transport success flag and the business success flag must be
                        // true before the result is parsed; otherwise nothing changes.
                        if(userProfileVO != null && userProfileVO.isMtopSuccess() && userProfileVO.isBizSuccess()){
                            UserProfileBean userProfileBean = JsonParseUtil.parserJsonObject(UserProfileBean.class,userProfileVO.getResult());
                            if(userProfileBean != null){
                                UserManager.getInstance().setUserAvatarAndName(userProfileBean.getAvatar(),userProfileBean.getName());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request or an unparsable profile leaves the cached avatar and
                        // name unchanged.
                    }
                });
    }
}
