/*
 * Loads tribe member lists and friend lists from the server, keeps member lists as JSON in
 * UserDataCache under keys of the form dataKey_tribeId, and answers lookups and keyword searches
 * from that cache. Every network request runs on the io scheduler and is handled on the main
 * thread. setTribeMembers then writes the cache on a single-thread pool and posts the caller's
 * event through EventBus, so readers should call getTribeMembers after that event arrives. Friends
 * are stored in Realm instead and read back sorted by ContactPinyinComparator. The latest in-AOI
 * list is also held in memory for isUserInAoi, and cancel stops the stored subscriptions.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.chat.tribe.refresh.TribeMembersRefreshEvent;
import com.alibaba.android.luffy.biz.friends.widget.ContactPinyinComparator;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendListApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.GetTribeAllMemberApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.GetTribeMembersApi;
import com.alibaba.android.rainbow_data_remote.api.tribe.ListTribeMembersApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMember;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendListVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeAllMemberVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeMembersVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.ListTribeMembersVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 群成员管理
 */
public class TribeMemberManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static TribeMemberManager instance;
    /**
     * This holds the last in-AOI list passed to setTribeInAoiMembers. getInAoiMembers returns it
     * only for the tribeId it was set with.
     */
    private List<TribeMemberBean> inAoiMembers;
    /**
     * Tribe id that inAoiMembers belongs to; getInAoiMembers compares against it with
     * TextUtils.equals.
     */
    private String inAoiTribeId;

    /**
     * Each field keeps only the most recent subscription of its kind, because a new fetch
     * overwrites it; cancel can therefore stop only the latest request of each kind.
     */
    private Subscription friendsSubscription;
    private Subscription allMembersSubscription;
    private Subscription tribeMembersSubscription;

    public static TribeMemberManager getInstance() {
        if (instance == null) {
            instance = new TribeMemberManager();
        }
        return instance;
    }

    /**
     * Copies only the profile fields listed here; every other field of the bean keeps the value a
     * new TribeMemberBean starts with.
     */
    private TribeMemberBean toTribeMemberBean(UserInfo userInfo) {
        TribeMemberBean bean = new TribeMemberBean();
        bean.setUid(userInfo.getUid());
        bean.setAvatar(userInfo.getAvatar());
        bean.setName(userInfo.getName());
        bean.setNamePinyin(userInfo.getNamePinyin());
        bean.setDob(userInfo.getDob());
        bean.setGender(userInfo.getGender());
        bean.setGmtCreate(userInfo.getGmtCreate());
        bean.setGmtModified(userInfo.getGmtModified());
        bean.setBrief(userInfo.getBrief());
        bean.setImpaasId(userInfo.getImpaasId());
        return bean;
    }

    /**
     * Answers from memory when the stored list belongs to the same tribe; otherwise it reads the
     * cached in-AOI JSON, which may yield null.
     */
    private List<TribeMemberBean> getInAoiMembers(String tribeId) {
        if (inAoiMembers != null && TextUtils.equals(inAoiTribeId, tribeId)) {
            return inAoiMembers;
        } else {
            return getTribeMembers("tribe_members_in_aoi", tribeId);
        }
    }

    /**
     * Each check skips null or already finished subscriptions; the group fetch keeps no
     * subscription, so cancel does not stop it.
     */
    public void cancel() {
        if (tribeMembersSubscription != null && !tribeMembersSubscription.isUnsubscribed()) {
            tribeMembersSubscription.unsubscribe();
        }
        if (allMembersSubscription != null && !allMembersSubscription.isUnsubscribed()) {
            allMembersSubscription.unsubscribe();
        }
        if (friendsSubscription != null && !friendsSubscription.isUnsubscribed()) {
            friendsSubscription.unsubscribe();
        }
    }

    /*
        通过网络请求所有好友数据并存入数据库
     */
    public void fetchAllFriendsFromServer(long cursor) {
        // Requests a single page at the given cursor; the response is not used to request further
        // pages.
        friendsSubscription = Observable.fromCallable(() -> {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("cursor", String.valueOf(cursor));
            return (FriendListVO) ApiRequestProxy.acquireVO(new FriendListApi(), paramsMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (!BaseVO.isVOSuccess(vo)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(vo.getResult())) {
                        List<UserInfo> friendsList = JsonParseUtil.parserJsonArray(UserInfo.class, vo.getResult());
                        if (friendsList != null && friendsList.size() > 0) {
                            // Nothing is written and no refresh event is posted when Realm is
                            // unavailable or the parsed list is empty.
                            Realm realm = RealmManager.getInstance().getRealm();
                            if (realm == null) {
                                return;
                            }
                            realm.beginTransaction();
                            for (UserInfo user : friendsList) {
                                // Existing rows with this uid are removed first, so a friend
                                // flagged deleted ("Y") ends up absent from Realm and every other
                                // friend is re-inserted fresh.
                                realm.where(UserInfo.class).equalTo("uid", user.getUid()).findAll().deleteAllFromRealm();
                                if (user == null) {
                                    continue;
                                }
                                if (user.getIsDeleted() == null || !user.getIsDeleted().equals("Y")) {
                                    realm.copyToRealmOrUpdate(user);
                                }
                            }
                            // The commit and close happen after the whole loop, so all friends of
                            // the page land in one transaction before TribeMembersRefreshEvent is
                            // posted.
                            realm.commitTransaction();
                            realm.close();
                            EventBus.getDefault().post(new TribeMembersRefreshEvent());
                        }
                    }
                });
    }

    /**
     * Caches under "tribe_all_member" keyed by groupId, so a later getTribeMembers call with the
     * same id finds it; its subscription is not kept.
     */
    private void fetchAllMembersByGroup(String groupId, Object event) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Observable.fromCallable(() -> {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("groupId", groupId);
            return (ListTribeMembersVO) ApiRequestProxy.acquireVO(new ListTribeMembersApi(), paramsMap, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (!BaseVO.isVOSuccess(vo)) {
                        return;
                    }
                    setTribeMembers(vo.getMembers(), "tribe_all_member", groupId, event);
                });
    }

    private void fetchInAndOutAoiMembers(String tribeId, Object event) {
        if (TextUtils.isEmpty(tribeId)) {
            return;
        }
        // Because of subscribeOn, the map step and its blocking request run on the io scheduler,
        // not on the calling thread.
        tribeMembersSubscription = Observable.just(tribeId)
                .map(id -> {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("tribeId", id);
                    return (GetTribeMembersVO) ApiRequestProxy.acquireVO(new GetTribeMembersApi(), paramsMap, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (!BaseVO.isVOSuccess(vo)) {
                        return;
                    }
                    // Both lists go through setTribeMembers and each posts the same event object,
                    // so subscribers receive it twice per successful response.
                    setTribeInAoiMembers(vo.getInAoiFriendList(), tribeId, event);
                    saveOutAoiMembers(vo.getOutAoiFriendList(), tribeId, event);
                });
    }

    /*
    通过网络请求所有群成员数据并缓存
 */
    public void fetchTribeAllMemberFromServer(boolean isUseGroup, String tribeId, Object event) {
        // An empty tribeId is ignored on both paths, so no request is sent.
        if (TextUtils.isEmpty(tribeId)) {
            return;
        }
        if (isUseGroup) {
            fetchAllMembersByGroup(tribeId, event);
            return;
        }
        allMembersSubscription = Observable.just(tribeId)
                .map(id -> {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("tribeId", id);
                    return (GetTribeAllMemberVO) ApiRequestProxy.acquireVO(new GetTribeAllMemberApi(), paramsMap, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (!BaseVO.isVOSuccess(vo)) {
                        return;
                    }
                    setTribeMembers(vo.getAllTribeList(), "tribe_all_member", tribeId, event);
                });
    }

    /**
     * With fetchByAoi false, tribeId is passed on as the groupId of the group endpoint.
     */
    public void fetchTribeMembersFromServer(boolean fetchByAoi, String tribeId, Object event) {
        if (fetchByAoi) {
            fetchInAndOutAoiMembers(tribeId, event);
        } else {
            fetchAllMembersByGroup(tribeId, event);
        }
    }

    /*
    getFriendsList和getTwoWayFriendsList都是从数据库取联系人的，getFriendsList取回所有数据，getTwoWayFriendsList只取回isFriend为true的联系人
     */
    public List<TribeMemberBean> getFriendsList() {
        // Returns null when Realm is unavailable and otherwise a list that may be empty.
        List<TribeMemberBean> resultList = null;
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return resultList;
        }
        RealmResults<UserInfo> results = realm.where(UserInfo.class).findAll();
        realm.beginTransaction();
        // copyFromRealm returns detached objects, so the list stays usable after realm.close
        // below.
        List<UserInfo> contactsUnsorted = realm.copyFromRealm(results);
        realm.commitTransaction();//深拷贝
        Collections.sort(contactsUnsorted, new ContactPinyinComparator());
        resultList = new ArrayList<>();
        for (UserInfo user : contactsUnsorted) {
            resultList.add(toTribeMemberBean(user));
        }
        realm.close();
        return resultList;
    }

    /**
     * The cache key is dataKey, an underscore and tribeId; e.g. "tribe_all_member" with tribe "42"
     * reads "tribe_all_member_42". Returns null for an empty id or when nothing is cached.
     */
    public List<TribeMemberBean> getTribeMembers(String dataKey, String tribeId) {
        if (TextUtils.isEmpty(tribeId)) {
            return null;
        }
        String jsonResult = UserDataCache.getValue(dataKey + "_" + tribeId);
        if (TextUtils.isEmpty(jsonResult)) {
            return null;
        }
        return JsonParseUtil.parserJsonArray(TribeMemberBean.class, jsonResult);
    }

    public List<TribeMemberBean> getTwoWayFriendsList() {
        List<TribeMemberBean> resultList = null;
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return resultList;
        }
        RealmResults<UserInfo> results = realm.where(UserInfo.class).findAll();
        realm.beginTransaction();
        List<UserInfo> contactsUnsorted = realm.copyFromRealm(results);
        realm.commitTransaction();//深拷贝
        Collections.sort(contactsUnsorted, new ContactPinyinComparator());
        resultList = new ArrayList<>();
        for (UserInfo user : contactsUnsorted) {
            // Same steps as getFriendsList, but it keeps only contacts whose isFriend is true,
            // still in pinyin order.
            if (user.isFriend()) {
                resultList.add(toTribeMemberBean(user));
            }
        }
        realm.close();
        return resultList;
    }

    /**
     * Linear scan by uid over the in-memory or cached in-AOI list; returns false when that list is
     * null or empty.
     */
    public boolean isUserInAoi(long uid, String tribeId) {
        List<TribeMemberBean> inAoiMembers = getInAoiMembers(tribeId);
        if (inAoiMembers == null || inAoiMembers.size() == 0) {
            return false;
        }
        for (TribeMemberBean bean : inAoiMembers) {
            if (bean.getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only against the cached all-member list of this tribe, so it returns an empty list
     * until that list has been saved.
     */
    public List<TribeMemberBean> searchAllTribeMembers(String keyword, String tribeId) {
        List<TribeMemberBean> result = new ArrayList<>();
        List<TribeMemberBean> allTribeList = getTribeMembers("tribe_all_member", tribeId);
        if (allTribeList == null || allTribeList.size() == 0) {
            return result;
        }
        if (allTribeList.size() > 0) {
            for (TribeMemberBean bean : allTribeList) {
                if (PinyinSearchUtils.isCurrentItemMatchSearch(bean, keyword)) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    public List<TribeMemberBean> searchInviteFriend(String keyword, List<TribeMemberBean> friendsList) {
        List<TribeMemberBean> result = new ArrayList<>();
        if (friendsList == null || friendsList.size() == 0) {
            return result;
        }
        for (TribeMemberBean bean : friendsList) {
            if (PinyinSearchUtils.isCurrentItemMatchSearch(bean, keyword)) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Results keep cache order, in-AOI members first and out-of-AOI members after them; either
     * list may be missing.
     */
    public List<TribeMemberBean> searchTribeMembers(String keyword, String tribeId) {
        List<TribeMemberBean> result = new ArrayList<>();
        List<TribeMemberBean> searchFromTribeMembers = new ArrayList<>();
        List<TribeMemberBean> inAoiMembers = getTribeMembers("tribe_members_in_aoi", tribeId);
        List<TribeMemberBean> outAoiMembers = getTribeMembers("tribe_members_out_aoi", tribeId);
        if (inAoiMembers != null && inAoiMembers.size() > 0) {
            searchFromTribeMembers.addAll(inAoiMembers);
        }
        if (outAoiMembers != null && outAoiMembers.size() > 0) {
            searchFromTribeMembers.addAll(outAoiMembers);
        }
        if (searchFromTribeMembers.size() > 0) {
            for (TribeMemberBean bean : searchFromTribeMembers) {
                if (PinyinSearchUtils.isCurrentItemMatchSearch(bean, keyword)) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    private void saveOutAoiMembers(List<TribeMemberBean> outAoiFriendList, String tribeId, Object event) {
        setTribeMembers(outAoiFriendList, "tribe_members_out_aoi", tribeId, event);
    }

    /**
     * Unlike setTribeMembers, this writes on the calling thread and always posts a new
     * TribeMembersRefreshEvent instead of a caller-supplied event.
     */
    public void setNormalTribeMembers(List<TribeMember> tribeMembers, String dataKey, String tribeId) {
        UserDataCache.saveOrUpdate(dataKey + "_" + tribeId, JSON.toJSONString(tribeMembers));
        EventBus.getDefault().post(new TribeMembersRefreshEvent());
    }

    /**
     * The in-memory copy changes at once, while the cached JSON is written later on the pool
     * thread.
     */
    public void setTribeInAoiMembers(List<TribeMemberBean> inMembers, String tribeId, Object event) {
        inAoiMembers = inMembers;
        inAoiTribeId = tribeId;
        setTribeMembers(inMembers, "tribe_members_in_aoi", tribeId, event);
    }

    public void setTribeMembers(List<TribeMemberBean> tribeMembers, String dataKey, String tribeId, Object event) {
        // The single-thread pool applies writes in the order they were submitted, and the event is
        // posted from that pool thread only after the value is saved.
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            UserDataCache.saveOrUpdate(dataKey + "_" + tribeId, JSON.toJSONString(tribeMembers));
            EventBus.getDefault().post(event);
        });
    }
}
