package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IShoppingGuide;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.contact.Contact;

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

    /** When the contact list last changed (ms). */
    long getContactsChangeTimeStamp();

    /** The contacts of the list of the type. */
    List<Contact> getContacts(int type);

    /** The contact to the callback (onSuccess(Contact)), or an error when none is known. */
    void getContact(String userId, IWxCallback callback);

    /** Looks the user (long id) up to add as a contact; onSuccess(Contact) when found. */
    void getContactForSearch(String userId, IWxCallback callback);

    /** The shopping guide's profile as the contact list holds it, or null. */
    IShoppingGuide getShoppingGuide(String userId);
}
