package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;

/**
 * The contact service with its caches and per-contact message settings.
 */
public abstract class YWContactManager implements IYWContactService {

    /** Forgets the profile cached for the user. */
    public abstract void clearContactInfoCache(String userId, String appKey);

    /** How messages from the user are received (the flag set by setContactMsgRecType). */
    public abstract int getMsgRecFlagForContact(String userId, String appKey);

    public abstract int getMsgRecFlagForContact(IYWContact contact);

    public abstract void setContactMsgRecType(IYWContact contact, int msgRecType, int timeout, IWxCallback callback);

    /** The app's profile callback that is told where the profile is shown, or null. */
    public abstract IYWProfileCallbackEx getContactProfileCallbackEx();

    /** Fetches the account's black list into the cache; onSuccess gets the list of blocked contacts. */
    public abstract void syncBlackContacts(IWxCallback callback);

    /** Whether the user of the app key is on the account's black list. */
    public abstract boolean isBlackContact(String userId, String appKey);
}
