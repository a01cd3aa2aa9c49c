package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Hears changes of the account's contact list.
 */
public interface IContactListListener {

    void onNewContact(IYWContact[] contacts);

    void onDeleteContact(String[] userIds);

    /** The list changed; type 0 means no change that needs a reload. */
    void onChange(int type);

    void onSyncContactsComplete();
}
