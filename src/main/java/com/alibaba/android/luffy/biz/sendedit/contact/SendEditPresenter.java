/*
 * Gathers data for the send-edit screen. Contact groups are built from recent conversations, cared
 * friends and the local Realm user table. Server lookups cover POI areas, device POIs, live state,
 * labels, posting status, friend relations and paged stories. Each server call runs on an io
 * thread through Observable.fromCallable, and its result reaches SendEditCallback on the Android
 * main thread. requestContact instead reads its local sources on the calling thread and only
 * converts friends on io. Story paging shares two fields: lastGmtCreate as the cursor, and
 * storyRequesting to let just one story request run at a time.
 */
package com.alibaba.android.luffy.biz.sendedit.contact;

import com.alibaba.android.luffy.biz.friends.widget.FriendManager;
import com.alibaba.android.luffy.biz.home.message.MessageTimeComparator;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.biz.sendedit.bean.ContactGroups;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityHasPostApi;
import com.alibaba.android.rainbow_data_remote.api.community.PostIsNewLiveApi;
import com.alibaba.android.rainbow_data_remote.api.community.QueryStoryListApi;
import com.alibaba.android.rainbow_data_remote.api.community.poi.DevicePoiApi;
import com.alibaba.android.rainbow_data_remote.api.community.poi.PoiAreaApi;
import com.alibaba.android.rainbow_data_remote.api.community.poi.PoiAreaLightApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.GetUserShowLabelApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityHasPostVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.DevicePoiVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.PoiAreaLightVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.PoiAreaVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostIsNewLiveVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.QueryStoryListVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.GetUserShowLabelVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendEditPresenter implements SendEditRequester {
    /**
     * A conversation whose user id parses to this uid is left out of the recent contacts.
     */
    private static final long SYSTEM_UID = 1903;
    private SendEditCallback callback;
    /**
     * Creation time of the last story in the latest successful, non-empty page, sent as gmtCreate
     * for the next non-refresh page; starts at 0, the same value a refresh sends.
     */
    private long lastGmtCreate = 0;
    /**
     * Set while a story request is in flight: requestStoryList's getAndSet drops overlapping
     * calls, and the subscriber clears it.
     */
    private AtomicBoolean storyRequesting = new AtomicBoolean(false);

    public SendEditPresenter(SendEditCallback calback) {
        this.callback = calback;
    }

    /**
     * Copies every UserInfo row out of Realm before closing the instance, so the returned objects
     * are detached copies usable after close; returns null when RealmManager gives no Realm.
     */
    private List<UserInfo> queryLocalFriends() {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return null;
        }
        List<UserInfo> userInfos = realm.copyFromRealm(realm.where(UserInfo.class).findAll());
        realm.close();
        return userInfos;
    }

    /**
     * Builds the recent-contact list in MessageTimeComparator order from conversations with
     * cvsStatus 0, covering both tribes and single users; the result is never null, and it is
     * empty when there are no messages.
     */
    private List<SendContactBean> getRecentContacts() {
        List<MessageContentBean> messageContentBeanList = RBMsgManager.getInstance().getRecentMessage();
        if (messageContentBeanList != null) {
            Collections.sort(messageContentBeanList, new MessageTimeComparator());
        }

        List<SendContactBean> contacts = new ArrayList<>();
        // The limit counts only added contacts, so skipped conversations don't use up any of the
        // 10 slots.
        for (int i = 0; messageContentBeanList != null && i < messageContentBeanList.size() && contacts.size() < 10; i++) {
            MessageContentBean bean = messageContentBeanList.get(i);
            if (bean.getCvsStatus() == 0) {
                // A user id that doesn't parse as a long only prints the exception, and the
                // conversation is still added.
                try {
                    if (SYSTEM_UID == Long.parseLong(bean.getUserId())) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SendContactBean contact = new SendContactBean();
                contact.setNickName(bean.getUserName());
                contact.setAvatar(bean.getAvatarPath());
                if (bean.isTribeMsg()) {
                    contact.setOpenId(bean.getTribeId());
                    contact.setId(bean.getTribeId());
                    contact.setTribe(true);
                } else {
                    // If the id doesn't parse, the contact keeps SendContactBean's default id but
                    // still gets its openId.
                    try {
                        contact.setId(Long.parseLong(bean.getUserId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contact.setOpenId(bean.getOpenId());
                    contact.setTribe(false);
                }
                contacts.add(contact);
            }
        }

        return contacts;
    }

    /**
     * Unlike getRecentContacts, keeps every tribe conversation with cvsStatus 0 in the order
     * RBMsgManager returns, with no count limit, and returns null rather than an empty list when
     * there are no messages.
     */
    private List<SendContactBean> getRecentTribes() {
        List<MessageContentBean> messageContentBeanList = RBMsgManager.getInstance().getRecentMessage();
        if (messageContentBeanList == null) {
            return null;
        }

        List<SendContactBean> contacts = new ArrayList<>();
        for (int i = 0, size = messageContentBeanList.size(); i < size; i++) {
            MessageContentBean bean = messageContentBeanList.get(i);
            if (bean.isTribeMsg() && bean.getCvsStatus() == 0) {
                SendContactBean contact = new SendContactBean();
                contact.setNickName(bean.getUserName());
                contact.setAvatar(bean.getAvatarPath());
                contact.setOpenId(bean.getTribeId());
                contact.setId(bean.getTribeId());
                contact.setTribe(true);

                contacts.add(contact);
            }
        }

        return contacts;
    }

    /**
     * Maps FriendManager's cared friends to non-tribe contacts, using uid as id and impaasId as
     * openId; returns null when FriendManager does.
     */
    public List<SendContactBean> getCareList() {
        List<UserInfo> careInfoList = FriendManager.getInstance().getCareFriendsList(true);
        if (careInfoList == null) {
            return null;
        }

        List<SendContactBean> contacts = new ArrayList<>();
        for (int m = 0; m < careInfoList.size(); m++) {
            UserInfo info = careInfoList.get(m);
            SendContactBean contact = new SendContactBean();
            contact.setId(info.getUid());
            contact.setAvatar(info.getAvatar());
            contact.setNickName(info.getName());
            contact.setOpenId(info.getImpaasId());
            contact.setTribe(false);
            contacts.add(contact);
        }

        return contacts;
    }

    /**
     * Builds the four lists, then on an io thread keeps only Realm rows with isFriend set, adding
     * their pinyin names. Delivers one ContactGroups on the main thread; if Realm was unavailable,
     * friends is empty rather than null.
     */
    @Override
    public void requestContact() {

        final List<SendContactBean> recentList = getRecentContacts();
        final List<SendContactBean> careList = getCareList();
        final List<SendContactBean> tribeLIst = getRecentTribes();
        final List<UserInfo> localFriends = queryLocalFriends();

        Observable.fromCallable(() -> {
            List<SendContactBean> friends = new ArrayList<>();

            if (localFriends != null) {
                for (int m = 0; m < localFriends.size(); m++) {
                    if (localFriends.get(m).isFriend()) {
                        UserInfo info = localFriends.get(m);
                        SendContactBean contact = new SendContactBean();
                        contact.setId(info.getUid());
                        contact.setAvatar(info.getAvatar());
                        contact.setNickName(info.getName());
                        contact.setNamePinyin(info.getNamePinyin());
                        contact.setOpenId(info.getImpaasId());
                        contact.setTribe(false);
                        friends.add(contact);
                    }
                }
            }

            // Argument order is care, recent, tribe, friends; careList and tribeLIst can be null
            // here, while recentList and friends never are.
            ContactGroups groups = new ContactGroups(careList, recentList, tribeLIst, friends);
            return groups;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactGroups -> {
                    if (callback != null) {
                        callback.requestContactComplete(contactGroups);
                    }
                });
    }


    /**
     * Sends aoiId as the only parameter; the callback fires only when the VO is non-null and both
     * success flags hold, so a failure gives no reply.
     */
    @Override
    public void requestCustomPoiInfo(String aoiId) {
        Observable.fromCallable(() -> {
            Map<String, Object> data = new HashMap();
            data.put("aoiId", aoiId);
            return (PoiAreaLightVO) ApiRequestProxy.acquireVO(new PoiAreaLightApi(), data, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        callback.requestCustomPoiInfo(aoiId, vo.getList());
                    }
                });
    }

    /**
     * Sends no parameters; a failed reply produces no callback.
     */
    @Override
    public void requestHasPost() {
        Observable.fromCallable(() -> {
            return (CommunityHasPostVO) ApiRequestProxy.acquireVO(new CommunityHasPostApi(), null, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        callback.setUserHasPost(vo.isHasPost());
                    }
                });
    }

    /**
     * Unlike requestCustomPoiInfo, this also answers on failure, with false and a null list when
     * the VO is null or either success flag is false.
     */
    @Override
    public void requestPoiAreaInfo(String aoiId) {
        Observable.fromCallable(() -> {
            Map<String, Object> data = new HashMap();
            data.put("aoiId", aoiId);
            return (PoiAreaVO) ApiRequestProxy.acquireVO(new PoiAreaApi(), data, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        callback.requestPoiAreaInfo(true, aoiId, vo.getList());
                    } else {
                        callback.requestPoiAreaInfo(false, aoiId, null);
                    }
                });
    }

    /**
     * deviceIds is sent unchanged under deviceIdStrs; the device POI list goes to
     * requestBTPoiInfo, and only on success.
     */
    @Override
    public void requestPoiInfo(String deviceIds) {
        Observable.fromCallable(() -> {
            Map<String, Object> data = new HashMap();
            data.put("deviceIdStrs", deviceIds);
            return (DevicePoiVO) ApiRequestProxy.acquireVO(new DevicePoiApi(), data, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        callback.requestBTPoiInfo(vo.getList());
                    }
                });
    }

    /**
     * Sends the three values as given; replies with the live state model on success and with null
     * otherwise.
     */
    @Override
    public void requestPostIsNewLive(String aoiId, String poiId, String loc) {
        Observable.fromCallable(() -> {
            Map<String, Object> data = new HashMap();
            data.put("aoiId", aoiId);
            data.put("poiId", poiId);
            data.put("loc", loc);
            return (PostIsNewLiveVO) ApiRequestProxy.acquireVO(new PostIsNewLiveApi(), data, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        callback.requestPostIsNewLive(vo.getLiveStateModel());
                    } else {
                        callback.requestPostIsNewLive(null);
                    }
                });
    }

    /**
     * Sends no parameters; the callback receives the label list on success and null on failure.
     */
    @Override
    public void requestShowLabels() {
        Observable.fromCallable(() -> {
            return (GetUserShowLabelVO) ApiRequestProxy.acquireVO(new GetUserShowLabelApi(), null, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        callback.requestUserLabels(vo.getList());
                    } else {
                        callback.requestUserLabels(null);
                    }
                });
    }

    /**
     * Loads a page of up to 20 stories. A refresh sends gmtCreate 0, and a later page sends
     * lastGmtCreate; for example, if the previous page ended with a story whose gmtCreate is 1500,
     * the next non-refresh call sends "1500".
     */
    @Override
    public void requestStoryList(boolean isRefresh) {
        // getAndSet returns the old value, so any call made while a request is in flight, refresh
        // included, returns here with no request and no callback.
        if (storyRequesting.getAndSet(true)) {
            return;
        }
        Observable.fromCallable(() -> {
            Map<String, Object> data = new HashMap();
            data.put("hasPost", "false");
            // A refresh uses 0 only in this request; lastGmtCreate itself is replaced only when
            // the reply carries stories.
            data.put("gmtCreate", isRefresh ? "0" : String.valueOf(lastGmtCreate));
            data.put("limit", "20");
            data.put("viewedUid", UserManager.getInstance().getUid());
            return (QueryStoryListVO) ApiRequestProxy.acquireVO(new QueryStoryListApi(), data, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Cleared before the success checks, so a failed reply still lets the next
                    // request go out.
                    storyRequesting.set(false);
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        //以上一批最后一个故事的创建时间作为下一次请求的索引
                        List<FeedStoryDetailModel> list = vo.getStoryModels();
                        // A null or empty page leaves lastGmtCreate unchanged, so a repeated
                        // non-refresh call asks for the same position again.
                        if (list != null && !list.isEmpty()) {
                            lastGmtCreate = list.get(list.size() - 1).getGmtCreate();
                        }
                        callback.requestStories(isRefresh, list);
                    } else {
                        callback.requestStories(isRefresh, null);
                    }
                });
    }

    /**
     * Returns at once, with no request and no callback, for a null or empty list.
     */
    @Override
    public void requestUserRelationship(List<Long> uids) {
        if (uids == null || uids.size() == 0) {
            return;
        }
        Observable.fromCallable(() -> {
            // Joins the uids with commas, for example [5, 8, 13] becomes "5,8,13"; appending the
            // first element before the loop avoids a leading comma.
            StringBuilder builder = new StringBuilder();
            builder.append(uids.get(0));
            for (int i = 1; i < uids.size(); i++) {
                builder.append(",");
                builder.append(uids.get(i));
            }
            Map<String, Object> data = new HashMap();
            data.put("targetUids", builder.toString());

            FriendRelationshipRequestVO vo =
                    (FriendRelationshipRequestVO) ApiRequestProxy.acquireVO
                            (new FriendRelationshipRequestApi(), data, null);
            return vo;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friendRelationshipVO -> {
                    if (friendRelationshipVO != null && friendRelationshipVO.isMtopSuccess() &&
                            friendRelationshipVO.isBizSuccess()) {
                        List<FriendRelationBean> list = friendRelationshipVO.getList();
                        // A successful reply with no list produces no callback.
                        if (list == null) {
                            return;
                        }

                        List<Long> friendUids = new ArrayList<>();
                        List<Long> nofriends = new ArrayList<>();
                        // Each relation goes to one list by isFriend, keeping the server's order.
                        for (int m = 0; m < list.size(); m++) {
                            if (list.get(m).isFriend()) {
                                friendUids.add(list.get(m).getUid());
                            } else {
                                nofriends.add(list.get(m).getUid());
                            }
                        }
                        if (callback != null) {
                            callback.requestFriendRelation(friendUids, nofriends);
                        }
                    }
                });
    }

    /**
     * Adds each selected tribe contact to the front of the recent list in place, unless contains
     * (which uses SendContactBean's equals) already finds it; non-tribe and null selections are
     * ignored. Because each insert is at index 0, selections [A, B] end up as B, A at the head.
     */
    public void updateRecentList(ContactGroups groups, List<SendContactBean> selectedContacts) {
        if (groups == null || selectedContacts == null || selectedContacts.size() == 0) {
            return;
        }

        int size = selectedContacts.size();
        List<SendContactBean> recentList = groups.getRecentList();
        for (int i = 0; i < size; i++) {
            SendContactBean bean = selectedContacts.get(i);
            if (bean != null && bean.isTribe()) {
                //直接加在头部
                if (!recentList.contains(bean)) {
                    recentList.add(0, bean);
                }
            }
        }
    }
}
