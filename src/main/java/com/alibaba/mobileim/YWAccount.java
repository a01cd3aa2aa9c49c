package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.UserContext;

/**
 * A logged-in account of the kit as the app sees it: its user id (short and long), app key,
 * contacts, the kit's account behind it, and its logout.
 */
public interface YWAccount {

    String getLoginUserId();

    String getLongLoginUserId();

    String getAppKey();

    UserContext getUserContext();

    YWContactManager getContactManager();

    Account getWxAccount();

    void logout(IWxCallback callback);
}
