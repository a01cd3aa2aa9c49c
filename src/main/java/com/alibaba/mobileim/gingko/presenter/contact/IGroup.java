package com.alibaba.mobileim.gingko.presenter.contact;

import java.util.List;

/**
 * A group of the contact list: its id, name, parent group and contacts.
 */
public interface IGroup {

    long getId();

    String getName();

    long getParentId();

    List<IWxContact> getContacts();
}
