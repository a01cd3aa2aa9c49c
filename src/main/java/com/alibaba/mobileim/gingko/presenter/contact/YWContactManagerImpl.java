/*
 * Keeps the kit's contact data in memory and in the current account's contacts cache. A profile
 * lookup asks the app's single-app callback (only for the kit's own app key), then the cross-app
 * callback, then the profiles map that updateProfileInfo and notifyContactProfileUpdate fill. The
 * fetch, load and sync methods all go through that lookup or the cache and answer their callbacks
 * before returning. Contacts handed to asynchronousSyncContactsToCacheAndDB that the cache lacks
 * are added, and the contact-list listeners hear of it once per call. Message receive types sit in
 * a second map keyed like the profiles, and online-state sync always reports an error to its
 * callback.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;
import com.alibaba.mobileim.utility.AccountInfoTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kit's contact service: profiles come from the app's profile callback first, else from the
 * ones the kit was told or fetched; profile changes go to the registered listeners (which redraw
 * lists). The account's contact list is its contacts cache; its changes go to the contacts
 * listeners. Online states need the server, which this kit side alone does not have.
 */
public class YWContactManagerImpl extends YWContactManager {

    /**
     * Profiles stored by updateProfileInfo and notifyContactProfileUpdate, keyed by keyOf; a
     * HashMap is not thread-safe, so every access synchronizes on the map itself.
     */
    private final Map<String, IYWContact> mProfiles = new HashMap<String, IYWContact>();
    /**
     * Receive types stored by setContactMsgRecType under the keyOf key, guarded the same way; a
     * user with no entry reads as 0.
     */
    private final Map<String, Integer> mMsgRecFlags = new HashMap<String, Integer>();
    /**
     * A copy-on-write list lets the notify loop iterate while another thread adds or removes a
     * listener, without a ConcurrentModificationException.
     */
    private final List<IContactProfileUpdateListener> mProfileUpdateListeners =
            new CopyOnWriteArrayList<IContactProfileUpdateListener>();
    private IYWContactHeadClickListener mHeadClickListener;
    private IYWCrossContactProfileCallback mCrossProfileCallback;
    private IYWContactProfileCallback mContactProfileCallback;
    private IYWProfileCallbackEx mContactProfileCallbackEx;
    /**
     * Copy-on-write for the same reason as the profile listeners:
     * asynchronousSyncContactsToCacheAndDB iterates it while registration may change it.
     */
    private final List<IContactListListener> mContactsListeners = new CopyOnWriteArrayList<IContactListListener>();

    /**
     * The key is the app key followed directly by the user id, e.g. appKey "k1" and userId "u2"
     * give "k1u2"; the profile and receive-type maps both use it.
     */
    private static String keyOf(String userId, String appKey) {
        return appKey + userId;
    }

    @Override
    public IYWContact getWXIMContact(String userId) {
        // Uses the kit's own app key, so this serves only users of that app.
        return getWXIMContact(YWAPI.getAppKey(), userId);
    }

    /** The contact of the cached contact list, else one made from the known profile. */
    @Override
    public IYWContact getWXIMContact(String appKey, String userId) {
        // The cached contact list wins; it is looked up by the long id that AccountInfoTools
        // builds from app key and user id.
        Contact cached = getContactsCache().getItem(AccountInfoTools.getLongUserId(appKey, userId));
        if (cached != null) {
            return cached;
        }
        // Otherwise a new Contact is built on each call from the known profile, with null name and
        // avatar when none is known, so this method never returns null.
        IYWContact profile = getContactProfileInfo(userId, appKey);
        return newContact(userId, appKey, profile != null ? profile.getShowName() : null,
                profile != null ? profile.getAvatarPath() : null);
    }

    private static Contact newContact(String userId, String appKey, String name, String avatarPath) {
        Contact contact = new Contact(AccountInfoTools.getLongUserId(appKey, userId));
        contact.setAppKey(appKey);
        contact.setUserName(name);
        contact.setIconUrl(avatarPath);
        return contact;
    }

    @Override
    public void addProfileUpdateListener(IContactProfileUpdateListener listener) {
        // Null and a listener already present are ignored, so each listener is called once per
        // profile update even if added twice.
        if (listener != null && !mProfileUpdateListeners.contains(listener)) {
            mProfileUpdateListeners.add(listener);
        }
    }

    @Override
    public void removeProfileUpdateListener(IContactProfileUpdateListener listener) {
        mProfileUpdateListeners.remove(listener);
    }

    public IYWContactHeadClickListener getContactHeadClickListener() {
        return mHeadClickListener;
    }

    @Override
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        // The single-app callback is asked only when appKey equals the kit's app key; a null
        // answer from it falls through to the cross-app callback.
        if (mContactProfileCallback != null && YWAPI.getAppKey() != null && YWAPI.getAppKey().equals(appKey)) {
            IYWContact contact = mContactProfileCallback.onFetchContactInfo(userId);
            if (contact != null) {
                return contact;
            }
        }
        if (mCrossProfileCallback != null) {
            IYWContact contact = mCrossProfileCallback.onFetchContactInfo(userId, appKey);
            if (contact != null) {
                return contact;
            }
        }
        // Last comes the stored profile; null when neither callback nor the map knows the user.
        synchronized (mProfiles) {
            return mProfiles.get(keyOf(userId, appKey));
        }
    }

    @Override
    public void fetchUserProfiles(List<String> userIds, IWxCallback callback) {
        fetchUserProfile(userIds, YWAPI.getAppKey(), callback);
    }

    @Override
    public void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback) {
        // Placeholder contacts carry only the ids, which is all fetchCrossUserProfile reads from
        // them.
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        for (String userId : userIds) {
            contacts.add(newContact(userId, appKey, null, null));
        }
        fetchCrossUserProfile(contacts, callback);
    }

    @Override
    public void fetchCrossUserProfile(List<IYWContact> contacts, IWxCallback callback) {
        // One YWProfileInfo per wanted contact in input order, even when no profile is known; nick
        // and icon are then left as the YWProfileInfo constructor set them.
        List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
        for (IYWContact wanted : contacts) {
            IYWContact contact = getContactProfileInfo(wanted.getUserId(), wanted.getAppKey());
            YWProfileInfo info = new YWProfileInfo(wanted.getUserId(), wanted.getAppKey());
            if (contact != null) {
                info.nick = contact.getShowName();
                info.icon = contact.getAvatarPath();
            }
            profiles.add(info);
        }
        // The profiles go to onSuccess before this method returns; with a null callback they are
        // discarded.
        if (callback != null) {
            callback.onSuccess(profiles);
        }
    }

    @Override
    public void updateProfileInfo(String appKey, YWProfileInfo profile) {
        synchronized (mProfiles) {
            // Replaces any earlier entry with a new Contact built from the nick and icon; unlike
            // notifyContactProfileUpdate, no listener is told.
            mProfiles.put(keyOf(profile.userId, appKey), newContact(profile.userId, appKey, profile.nick, profile.icon));
        }
    }

    @Override
    public List<IYWContact> getCrossContactProfileInfos(List<IYWContact> contacts) {
        // Contacts with no known profile are dropped, so the result can be shorter than the input
        // and its positions need not match it.
        List<IYWContact> profiles = new ArrayList<IYWContact>();
        for (IYWContact contact : contacts) {
            IYWContact profile = getContactProfileInfo(contact.getUserId(), contact.getAppKey());
            if (profile != null) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /** Online states come from the server, which this kit side alone does not reach. */
    @Override
    public void syncCrossContactsOnlineStatus(List<IYWContact> contacts, IWxCallback callback) {
        // Always fails with code -1, since the online states need the server.
        if (callback != null) {
            callback.onError(-1, "no server for online states");
        }
    }

    /** The contact list is the cached one: without a server there is nothing more to fetch. */
    @Override
    public void syncContacts(IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public List<IYWDBContact> getContactsFromCache() {
        // A new list of the friends map's values, in that map's iteration order, so changes to the
        // returned list do not reach the cache.
        return new ArrayList<IYWDBContact>(getContactsCache().getFriendsMaps().values());
    }

    /** The contact list cache of the current account. */
    @Override
    public ContactsCache getContactsCache() {
        // Resolved on each call from ContactsCache.getUserId, so callers get the cache of
        // whichever account is current at that moment.
        return ContactsCache.getInstance(ContactsCache.getUserId());
    }

    /** Puts the known profiles (name, head) of the users of the kit's app key into their cached contacts. */
    @Override
    public void loadContactInfo(List<String> userIds, IWxCallback callback) {
        // Only users already in the cache are changed, in place; a user missing from the cache or
        // without a known profile is skipped without notice.
        for (String userId : userIds) {
            Contact contact = getContactsCache().getItem(AccountInfoTools.getLongUserId(YWAPI.getAppKey(), userId));
            IYWContact profile = getContactProfileInfo(userId, YWAPI.getAppKey());
            if (contact != null && profile != null) {
                contact.setUserName(profile.getShowName());
                contact.setIconUrl(profile.getAvatarPath());
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void asynchronousSyncContactsToCacheAndDB(List<IYWContact> contacts, IWxCallback callback) {
        // Tracks whether any contact was new, so the listeners are told at most once per call
        // rather than once per contact.
        boolean changed = false;
        ContactsCache cache = getContactsCache();
        for (IYWContact contact : contacts) {
            // A contact the cache already holds is left as it is: its name and avatar are not
            // refreshed from the given contact.
            if (cache.getItem(AccountInfoTools.getLongUserId(contact.getAppKey(), contact.getUserId())) == null) {
                Contact friend = newContact(contact.getUserId(), contact.getAppKey(), contact.getShowName(),
                        contact.getAvatarPath());
                friend.setType(1);
                cache.addItem(friend);
                changed = true;
            }
        }
        if (changed) {
            for (IContactListListener listener : mContactsListeners) {
                listener.onChange(1);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void registerContactsListener(IContactListListener listener) {
        if (listener != null && !mContactsListeners.contains(listener)) {
            mContactsListeners.add(listener);
        }
    }

    @Override
    public void unRegisterContactsListener(IContactListListener listener) {
        mContactsListeners.remove(listener);
    }

    @Override
    public IYWContactProfileCallback getContactProfileCallback() {
        return mContactProfileCallback;
    }

    @Override
    public void setContactProfileCallback(IYWContactProfileCallback callback) {
        // The getters getContactProfileCallback and getDeveloperDefineContactProfileCallback both
        // return this field.
        mContactProfileCallback = callback;
    }

    @Override
    public IYWContactProfileCallback getDeveloperDefineContactProfileCallback() {
        return mContactProfileCallback;
    }

    @Override
    public IYWCrossContactProfileCallback getDeveloperDefineCrossContactProfileCallback() {
        return mCrossProfileCallback;
    }

    @Override
    public IYWProfileCallbackEx getContactProfileCallbackEx() {
        return mContactProfileCallbackEx;
    }

    public void setContactProfileCallbackEx(IYWProfileCallbackEx callback) {
        mContactProfileCallbackEx = callback;
    }

    @Override
    public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
        mHeadClickListener = listener;
    }

    @Override
    public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
        mCrossProfileCallback = callback;
    }

    /** Takes the app's new profile of the user and tells the listeners. */
    @Override
    public void notifyContactProfileUpdate(String userId, String appKey) {
        // Only the cross-app callback is asked here; when it returns null the stored profile stays
        // as it was, yet the listeners below are still told.
        IYWContact contact = mCrossProfileCallback != null ? mCrossProfileCallback.onFetchContactInfo(userId, appKey) : null;
        if (contact != null) {
            synchronized (mProfiles) {
                mProfiles.put(keyOf(userId, appKey), contact);
            }
        }
        for (IContactProfileUpdateListener listener : mProfileUpdateListeners) {
            listener.onProfileUpdate(userId, appKey);
        }
    }

    @Override
    public void clearContactInfoCache(String userId, String appKey) {
        synchronized (mProfiles) {
            // After removal, lookups fall back to the callbacks alone and return null if they know
            // nothing.
            mProfiles.remove(keyOf(userId, appKey));
        }
    }

    @Override
    public int getMsgRecFlagForContact(String userId, String appKey) {
        synchronized (mMsgRecFlags) {
            Integer flag = mMsgRecFlags.get(keyOf(userId, appKey));
            // An unset flag reads as 0.
            return flag == null ? 0 : flag;
        }
    }

    @Override
    public int getMsgRecFlagForContact(IYWContact contact) {
        return getMsgRecFlagForContact(contact.getUserId(), contact.getAppKey());
    }

    @Override
    public void setContactMsgRecType(IYWContact contact, int msgRecType, int timeout, IWxCallback callback) {
        synchronized (mMsgRecFlags) {
            // The type is stored at once and the callback succeeds before this method returns.
            mMsgRecFlags.put(keyOf(contact.getUserId(), contact.getAppKey()), msgRecType);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The black list is the cached one: without a server there is nothing more to fetch. */
    @Override
    public void syncBlackContacts(IWxCallback callback) {
        if (callback != null) {
            // The black list passed to onSuccess is a new list of the blacks map's values.
            callback.onSuccess(new ArrayList<Contact>(getContactsCache().getBlacksMaps().values()));
        }
    }

    @Override
    public boolean isBlackContact(String userId, String appKey) {
        // Keyed by the same long id the friends map uses.
        return getContactsCache().getBlacksMaps().containsKey(AccountInfoTools.getLongUserId(appKey, userId));
    }
}
