/*
 * Keeps an in-memory cache of avatar path and nickname per user, keyed by an id string. The cache
 * is filled from several sources: single-contact query results, session-creation and new-message
 * callbacks from RBMsgManager, a friend-list network sync, and profile changes. Every write
 * reaches contactMap on the main thread, either because it is posted through mainHandler or
 * because it is observed on AndroidSchedulers.mainThread(). Each added or changed entry posts an
 * AvatarRefreshEvent on EventBus so that subscribers can re-read. The lookup methods return the
 * cached value when there is one; otherwise they return the value carried by the message and start
 * a contact query, whose answer fills the cache later.
 */
package com.alibaba.android.luffy.tools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.android.rainbow_data_remote.api.friend.FriendListApi;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendListVO;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactQueryCallback;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ChatSessionBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 管理联系人和缓存头像
 */

public class ContactManager {

    private final String TAG = "ContactManager";
    /**
     * Keys come from different ids per source: IMContact open id, decimal sender id,
     * ChatSessionBean open id, and impaas id from friends and profiles.
     */
    private ArrayMap<String, ContactEntry> contactMap = new ArrayMap<>(128);

    /**
     * Cleared and refilled on each successful sync; getFriendList hands out this same list, so
     * callers see later replacements.
     */
    private List<UserInfo> friendList = new ArrayList<>();

    private static ContactManager instance;
    private Handler mainHandler;

    /**
     * Receives answers to requestContact and applies them on the main thread.
     */
    private ContactQueryCallback contactCallback = new ContactQueryCallback() {
        @Override
        public void queryContactSuccess(List<Long> requestIds, final List<IMContact> contacts) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (contacts == null) {
                                return;
                            }
                            for (int i = 0; i < contacts.size(); i++) {
                                IMContact imContact = contacts.get(i);
                                // Contacts with an empty user id or avatar are skipped, so a
                                // contact without an avatar never creates an entry.
                                if (TextUtils.isEmpty(imContact.getUserId())
                                        || TextUtils.isEmpty(imContact.getAvatarPath())) {
                                    continue;
                                }
                                String targetKey = imContact.getOpenId();
                                ContactEntry entry = contactMap.get(targetKey);
                                if (entry != null) {
                                    boolean update = false;
                                    // Each field changes only when the new value is non-null and
                                    // differs; one event is posted per changed contact, so a batch
                                    // with three changes posts three events.
                                    if (imContact.getAvatarPath() != null &&
                                            !imContact.getAvatarPath().equals(entry.avatarPath)) {
                                        update = true;
                                        entry.avatarPath = imContact.getAvatarPath();
                                    }
                                    if (imContact.getNickName() != null &&
                                            !imContact.getNickName().equals(entry.nickName)) {
                                        update = true;
                                        entry.nickName = imContact.getNickName();
                                    }
                                    //notify
                                    if (update) {
                                        ContactManager.sendAvatarRefreshEvent();
                                    }
                                } else {
                                    ContactEntry newEntry = new ContactEntry(imContact.getAvatarPath(),
                                            imContact.getNickName(), imContact.getUserId());
                                    contactMap.put(imContact.getOpenId(), newEntry);
                                    //notify
                                    ContactManager.sendAvatarRefreshEvent();
                                }
                            }
                        }
                    }
            );
        }

        // Failures are ignored: the caller already used the message's own value, and the entry
        // stays missing, so the next lookup queries again.
        @Override
        public void queryContactFailed(List<Long> requestIds, int errorCode, String reason) {

        }
    };

    private ContactCallback contactsListener = new ContactCallback() {

        @Override
        public void onContactsCreate(final List<ChatSessionBean> contacts) {

            // Already on the main thread it runs directly; otherwise it is posted, which keeps
            // contactMap written only from the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                addContacts(contacts);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addContacts(contacts);
                    }
                });
            }
        }

        @Override
        public void onNewMessageAdd(final RBMessage msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updateFromMessage(msg);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFromMessage(msg);
                    }
                });
            }
        }
    };

    private void updateFromMessage(RBMessage msg) {
        // A message without a positive sender id or with an empty avatar leaves the cache alone; a
        // name on its own never creates an entry.
        if(msg == null || msg.getSenderId() <= 0) {
            return;
        }
        String senderIdStr = Long.toString(msg.getSenderId());
        if(TextUtils.isEmpty(msg.getAuthorAvater()))
            return;
        ContactEntry entry = contactMap.get(senderIdStr);
        if (entry != null) {
            boolean update = false;
            // No null check is needed here, because the empty-avatar return above guarantees a
            // value.
            if (!msg.getAuthorAvater().equals(entry.avatarPath)) {
                update = true;
                entry.avatarPath = msg.getAuthorAvater();
            }
            if (msg.getAuthorUserName() != null &&
                    !msg.getAuthorUserName().equals(entry.nickName)) {
                update = true;
                entry.nickName = msg.getAuthorUserName();
            }
            //notify
            if (update) {
                ContactManager.sendAvatarRefreshEvent();
            }
        } else {
            ContactEntry newEntry = new ContactEntry(msg.getAuthorAvater(),
                    msg.getAuthorUserName(),msg.getAuthorUserId());
            contactMap.put(senderIdStr, newEntry);
            //notify
            ContactManager.sendAvatarRefreshEvent();
        }

    }

    /**
     * Session data only fills gaps and never overwrites an existing entry; an event is posted only
     * for each newly added entry.
     */
    private void addContacts(List<ChatSessionBean> contacts) {
        if (contacts == null) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            ChatSessionBean bean = contacts.get(i);
            // Keyed by the bean's open id, while the stored userId is the bean's id.
            String targetKey = Long.toString(bean.getOpenId());
            ContactEntry entry = contactMap.get(targetKey);

            if (entry == null) {
                ContactEntry newEntry = new ContactEntry(bean.getAvatar(),
                        bean.getNickName(), Long.toString(bean.getId()));
                contactMap.put(targetKey, newEntry);
            } else {
                continue;
            }
            //notify
            ContactManager.sendAvatarRefreshEvent();
        }
    }

    /**
     * Friend data overwrites avatar and name unconditionally, even with null values, and posts one
     * event for the whole list; an empty list still posts it, but a null list posts nothing.
     */
    private void updateFromFriends(List<UserInfo> friends) {
        if (friends == null) {
            return;
        }
        for (int i = 0; i < friends.size(); i++) {
            UserInfo imContact = friends.get(i);
            // Keyed by the impaas id, while the stored userId comes from the uid.
            String targetKey = Long.toString(imContact.getImpaasId());
            ContactEntry entry = contactMap.get(targetKey);
            if (entry != null) {
                entry.avatarPath = imContact.getAvatar();
                entry.nickName = imContact.getName();
            } else {
                ContactEntry newEntry = new ContactEntry(imContact.getAvatar(),
                        imContact.getName(), Long.toString(imContact.getUid()));
                contactMap.put(targetKey, newEntry);
            }
        }
        ContactManager.sendAvatarRefreshEvent();

    }

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    public ContactManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private class ContactEntry {
        public String avatarPath;
        public String nickName;
        public String userId;

        public ContactEntry(String avatar, String name, String uid) {
            avatarPath = avatar;
            nickName = name;
            userId = uid;
        }
    }

    private String getAvatarById(String openId) {
        ContactEntry entry = contactMap.get(openId);
        if (entry != null)
            return entry.avatarPath;
        return null;
    }

    private String getNameById(String openId) {
        ContactEntry entry = contactMap.get(openId);
        if (entry != null)
            return entry.nickName;
        return null;
    }

    /**
     * Queries one id; the answer arrives in contactCallback.
     */
    private void requestContact(long openId) {
        List<Long> ids = new ArrayList<>();
        ids.add(openId);
        RBMsgManager.getInstance().getContact(ids, contactCallback);
    }

    private void syncFriends(FriendSyncCallback callback) {
        // The request runs on the io scheduler and the result is handled on the main thread, where
        // friendList and the cache are written.
        rx.Observable.fromCallable(
                new Callable<FriendListVO>() {
                    @Override
                    public FriendListVO call() throws Exception {
                        Map<String, String> params = new HashMap<>();
                        params.put("cursor", "0");
                        return (FriendListVO) ApiRequestProxy.acquireVO(new FriendListApi(),
                                params, null);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        vo -> {
                            // Needs both transport-level and business success; on any other
                            // result, including null, the list and cache are left unchanged and
                            // the callback gets false.
                            if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                                friendList.clear();
                                if(vo.getFriendsList() != null)
                                    friendList.addAll(vo.getFriendsList());
                                updateFromFriends(vo.getFriendsList());
                                if (callback != null) {
                                    callback.onSyncFriendCompleted(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSyncFriendCompleted(false);
                                }
                            }
                        }
                );
    }

    /**
     * Carries no data, so subscribers have to read the cache again.
     */
    public static void sendAvatarRefreshEvent() {
        EventBus.getDefault().post(new AvatarRefreshEvent());
    }

    public void changeUserInfo(UserHomePageBean user) {
        mainHandler.post(
                () -> {
                    if (user == null) {
                        return;
                    }
                    String impaasId = user.getImpaasId();
                    ContactEntry entry = contactMap.get(impaasId);
                    if (entry != null) {
                        // Overwrites when either incoming value is empty or differs, so an empty
                        // avatar posts an event each time even if the cached avatar is already
                        // empty.
                        if (TextUtils.isEmpty(user.getUserAvatar())
                                || !user.getUserAvatar().equals(entry.avatarPath)
                                || TextUtils.isEmpty(user.getUserName())
                                || !user.getUserName().equals(entry.nickName)) {
                            entry.avatarPath = user.getUserAvatar();
                            entry.nickName = user.getUserName();
                            //notify
                            sendAvatarRefreshEvent();
                        }
                    } else {
                        // A null user is filtered inside the posted runnable, so the check happens
                        // on the main thread.
                        ContactEntry newEntry = new ContactEntry(user.getUserAvatar(),
                                user.getUserName(), Long.toString(user.getUid()));
                        contactMap.put(impaasId, newEntry);
                        //notify
                        sendAvatarRefreshEvent();
                    }

                }
        );
    }

    public List<UserInfo> getFriendList() {
        return friendList;
    }

    public String getUserAvatar(RBMessage msg) {
        if (msg == null) {
            return null;
        }
        // If the cache has no entry or an empty one, the message's avatar is returned and a query
        // is sent; repeated lookups before the answer arrives each send another query.
        String avatarPath = getAvatarById(Long.toString(msg.getSenderId()));
        if (TextUtils.isEmpty(avatarPath)) {
            avatarPath = msg.getAuthorAvater();
            requestContact(msg.getSenderId());
        }
        return avatarPath;
    }

    public String getUserName(RBMessage msg) {
        if (msg == null) {
            return null;
        }
        String nickName = getNameById(Long.toString(msg.getSenderId()));
        if (TextUtils.isEmpty(nickName)) {
            nickName = msg.getAuthorUserName();
            requestContact(msg.getSenderId());
        }
        return nickName;
    }


    /**
     * Registers the listener, then starts a sync with no callback; lookups made before the sync
     * finishes fall back to message values.
     */
    public void init() {
        RBMsgManager.getInstance().addContactCallback(contactsListener);
        syncFriends(null);
    }

    public interface FriendSyncCallback {
        public void onSyncFriendCompleted(boolean success);
    }

    /**
     * @param bean 消息内容
     * @return 头像地址
     */
    public String getUserAvatar(MessageContentBean bean) {
        // When isTribeMsg is true, the bean's own avatar is returned without reading the cache or
        // sending a query.
        if (bean.isTribeMsg()) {
            return bean.getAvatarPath();
        }
        // The open id is turned into a string so it matches the cache keys.
        String avatarPath = getAvatarById(bean.getOpenId() + "");
        if (TextUtils.isEmpty(avatarPath)) {
            avatarPath = bean.getAvatarPath();
            requestContact(bean.getOpenId());
        }
        return avatarPath;
    }

    public String getUserName(MessageContentBean bean) {
        if (bean.isTribeMsg()) {
            return bean.getUserName();
        }
        String nickName = getNameById(bean.getOpenId() + "");
        if (TextUtils.isEmpty(nickName)) {
            nickName = bean.getUserName();
            requestContact(bean.getOpenId());
        }
        return nickName;
    }
}
