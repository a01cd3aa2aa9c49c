package com.alibaba.mobileim.lib.presenter.contact;

import android.content.Context;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IShoppingGuide;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list of an account, kept by the account's contacts cache (friends, black list,
 * strangers, groups and the shops' shopping guides, loaded from the account's store). The
 * in-process server stand-in keeps no contact list of its own, so a sync hands on what the
 * store holds.
 */
public class ContactManager implements IContactManager, IContactCallback {

    /** The server time of the last shopping-guide sync, in the kit's preferences. */
    public static final String SYNC_SHOPPING_GUIDE_KEY = "sync_shopping_guide_time";

    /** Error code when the server has nothing to answer with. */
    private static final int ERROR_NOT_FOUND = -1;

    private final Account mAccount;
    private final Context mContext;

    public ContactManager(Account account, Context context) {
        mAccount = account;
        mContext = context;
    }

    private ContactsCache getCache() {
        return ContactsCache.getInstance(mAccount.getLid());
    }

    /** Loads the account's contacts and groups from its store into the cache. */
    public void initContacts() {
        ContactsCache cache = getCache();
        cache.initUserInfoMap(mContext, mAccount.getWXContext());
        cache.initGroups(mContext, mAccount.getWXContext());
        mContactsChangeTimeStamp = System.currentTimeMillis();
    }

    @Override
    public IWxContact getContact(String userId) {
        return getCache().getItem(userId);
    }

    /** The contact to the callback (onSuccess(Contact)), or an error when none is known. */
    @Override
    public void getContact(String userId, IWxCallback callback) {
        Contact contact = getCache().getItem(userId);
        if (callback == null) {
            return;
        }
        if (contact != null) {
            callback.onSuccess(contact);
        } else {
            callback.onError(ERROR_NOT_FOUND, "no contact " + userId);
        }
    }

    /** Hands on the contacts the store holds (onSuccess(List of Contact)). */
    public void syncContacts(int type, IWxCallback callback) {
        List<Contact> contacts = new ArrayList<Contact>(getCache().getFriendsMaps().values());
        if (callback != null) {
            callback.onSuccess(contacts);
        }
    }

    @Override
    public List<IGroup> getGroupContacts() {
        return getCache().getGroups();
    }

    @Override
    public boolean isShoppingGuide(String userId) {
        return getCache().getShoppingGuideList().contains(userId);
    }

    public void addShoppingGuide(String userId) {
        getCache().addShoppingGuide(userId);
    }

    /** The shopping guide's profile as the store holds it. */
    public void getShoppingGuideFromServer(String userId, IWxCallback callback) {
        getContact(userId, callback);
    }

    /** The shopping guides are the ones the store holds; the sync time is kept. */
    public void syncShoppingGuides() {
        IMPrefsTools.setLongPrefs(mContext, SYNC_SHOPPING_GUIDE_KEY, mAccount.getServerTime());
    }

    private volatile long mContactsChangeTimeStamp;

    @Override
    public long getContactsChangeTimeStamp() {
        return mContactsChangeTimeStamp;
    }

    /** The friends the store holds. */
    @Override
    public List<Contact> getContacts(int type) {
        return new ArrayList<Contact>(getCache().getFriendsMaps().values());
    }

    /** The user as the store holds it. */
    @Override
    public void getContactForSearch(String userId, IWxCallback callback) {
        getContact(userId, callback);
    }

    /** A friend request answered (2) or a friend added by the other side (4): the sender is kept as a contact. */
    @Override
    public void onContactOperate(byte code, String senderId, String senderName, String senderSummary, boolean isDingDong) {
        if (code == 2 || code == 4) {
            getCache().getUserOrSave(senderId, senderName, true);
        }
    }

    /** Recommended friends are not kept in the contact list. */
    @Override
    public void onRecommendFriend(List<FriendRecommendItem> items, boolean isDingDong) {
    }

    /** The contact groups changed on the server: they are read again. */
    @Override
    public void onGroupInfoChanged(int appkeyId, List<UserChggroup> list, long sequence) {
        getCache().initGroups(mContext, mAccount.getWXContext());
    }

    /** The profiles come from the account's contact service (the in-process server's profiles). */
    @Override
    public void syncContactsInfo(List<String> longUserIds, IWxCallback callback) {
        List<String> userIds = new ArrayList<String>();
        for (String longUserId : longUserIds) {
            userIds.add(AccountUtils.getShortUserID(longUserId));
        }
        getContactService().fetchUserProfiles(userIds, callback);
    }

    /** The online states are asked of the account's contact service. */
    @Override
    public void syncContactsOnlineStatus(List<String> longUserIds, IWxCallback callback) {
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        for (String longUserId : longUserIds) {
            contacts.add(new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(
                    AccountUtils.getShortUserID(longUserId), AccountInfoTools.getAppkeyFromUserId(longUserId))));
        }
        getContactService().syncCrossContactsOnlineStatus(contacts, callback);
    }

    private IYWContactService getContactService() {
        return YWAPI.getIMKitInstance(AccountUtils.getShortUserID(mAccount.getLid()),
                AccountInfoTools.getAppkeyFromUserId(mAccount.getLid())).getContactService();
    }

    @Override
    public IShoppingGuide getShoppingGuide(String userId) {
        return isShoppingGuide(userId) ? getCache().getItem(userId) : null;
    }
}
