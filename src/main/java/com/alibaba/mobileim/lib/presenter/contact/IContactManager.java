package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * The kit's own contact list of an account.
 */
public interface IContactManager {

    /** Whether the user is a shop's shopping-guide (intelligent service) account. */
    boolean isShoppingGuide(String userId);

    IWxContact getContact(String userId);

    /** The groups of the contact list. */
    List<IGroup> getGroupContacts();

    /** Fetches the profiles (names, heads) of the users (long ids); onSuccess when they are in. */
    void syncContactsInfo(List<String> longUserIds, IWxCallback callback);

    /** Fetches the online states of the users (long ids); onSuccess when they are in. */
    void syncContactsOnlineStatus(List<String> longUserIds, IWxCallback callback);

    /** Fetches the user's profile from the server; the callback gets the contact. */
    void getContact(String userId, IWxCallback callback);
}
