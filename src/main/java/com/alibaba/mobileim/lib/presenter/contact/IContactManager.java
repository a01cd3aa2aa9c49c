package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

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
}
