package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;

import java.util.List;

/**
 * The contacts of the logged-in account: profiles (name and avatar) and the app's hooks for
 * showing them.
 */
public interface IYWContactService {

    /** The profile known for the user, or null when none is known yet. */
    IYWContact getContactProfileInfo(String userId, String appKey);

    /** Fetches the profiles of the users; onSuccess gets the list of YWProfileInfo. */
    void fetchUserProfiles(List<String> userIds, IWxCallback callback);

    void setContactHeadClickListener(IYWContactHeadClickListener listener);

    void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback);

    /** Tells the kit that the user's profile changed, so it asks the profile callback again. */
    void notifyContactProfileUpdate(String userId, String appKey);

    /** The contact of the user of the kit's app key, or null when none is known. */
    IYWContact getWXIMContact(String userId);

    IYWContact getWXIMContact(String appKey, String userId);

    /** The app's profile callback for users of its own app key, or null when it set none. */
    IYWContactProfileCallback getContactProfileCallback();

    void setContactProfileCallback(IYWContactProfileCallback callback);

    IYWContactProfileCallback getDeveloperDefineContactProfileCallback();

    IYWCrossContactProfileCallback getDeveloperDefineCrossContactProfileCallback();

    void addProfileUpdateListener(IContactProfileUpdateListener listener);

    void removeProfileUpdateListener(IContactProfileUpdateListener listener);

    void registerContactsListener(IContactListListener listener);

    void unRegisterContactsListener(IContactListListener listener);

    /** The known profiles of the contacts (those known so far; the others are fetched). */
    List<IYWContact> getCrossContactProfileInfos(List<IYWContact> contacts);

    /** Fetches the online states of the contacts; onSuccess gets a Map of YWAppContactImpl to IYWOnlineContact. */
    void syncCrossContactsOnlineStatus(List<IYWContact> contacts, IWxCallback callback);

    /** Fetches the account's contact list into the cache; onSuccess when it is in. */
    void syncContacts(IWxCallback callback);

    /** The account's contact list as the cache holds it. */
    List<IYWDBContact> getContactsFromCache();

    /** Puts the contacts into the cached contact list; onSuccess when done. */
    void asynchronousSyncContactsToCacheAndDB(List<IYWContact> contacts, IWxCallback callback);

    /** Keeps the fetched profile of the user of the app key. */
    void updateProfileInfo(String appKey, YWProfileInfo profile);

    /** Fetches the profiles of the users of the app key; onSuccess gets the list of YWProfileInfo. */
    void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback);

    /** Fetches the profiles of the contacts (each of its own app key); onSuccess gets the list of YWProfileInfo. */
    void fetchCrossUserProfile(List<IYWContact> contacts, IWxCallback callback);

    /** Whether the kit keeps a black list of contacts (the SDK's global config says). */
    static boolean isBlackListEnable() {
        return YWAPI.getYWSDKGlobalConfig().enableBlackList();
    }
}
