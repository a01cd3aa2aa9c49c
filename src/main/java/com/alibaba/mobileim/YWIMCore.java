package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkBridge;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The IM core of one account: its login, its conversations and its contacts.
 */
public abstract class YWIMCore {

    public abstract String getLoginUserId();

    public abstract String getAppKey();

    public abstract YWLoginState getLoginState();

    public abstract IYWLoginService getLoginService();

    public abstract IYWConversationService getConversationService();

    public abstract IYWContactService getContactService();

    public abstract void addConnectionListener(IYWConnectionListener listener);

    public abstract void removeConnectionListener(IYWConnectionListener listener);

    /** The account of this core. */
    public UserContext getUserContext() {
        return new UserContext(getLoginUserId(), getAppKey());
    }

    /** The logged-in user's long id (the app key's site prefix before the short id). */
    public String getLongLoginUserId() {
        return AccountInfoTools.getLongUserId(getAppKey(), getLoginUserId());
    }

    /** The contact service under its older name. */
    public IYWContactService getContactManager() {
        return getContactService();
    }

    /** The conversation service under its older name. */
    public IYWConversationService getConversationManager() {
        return getConversationService();
    }

    /** The kit's account of this core's user (made on login). */
    public abstract Account getWxAccount();

    public IContactManager getWXContactManager() {
        return getWxAccount().getContactManager();
    }

    /** The server's time in milliseconds. */
    public long getServerTime() {
        return getWxAccount().getServerTime();
    }

    public ISelfHelpMenuManager getSelfHelpMenuManager() {
        return getWxAccount().getSelfHelpMenuManger();
    }

    /** The logged-in user's own name. */
    public String getShowName() {
        return getWxAccount().getShowName();
    }

    public IXAmpSdkBridge getAmpSdkBridge() {
        return getWxAccount().getAmpSdkBridge();
    }
}
