/*
 * Defines the contract for one logged-in account. Login and logout report their outcome through an
 * IWxCallback. Callers get the account's managers for conversations, contacts, cloud messages and
 * tribes, its read-receipt handler, the channel context (EgoAccount), and its login, online and
 * init states. Other getters answer the display name, server time, whether data has loaded, and
 * the newest version and URL.
 */
package com.alibaba.mobileim.lib.presenter.account;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;

/**
 * One logged-in account of the kit: its login and states, its channel context, its managers of
 * conversations, contacts, cloud messages and tribes, and the server's settings and notices.
 */
public interface IAccount {

    /**
     * The timeout is handed over with the callback; the interface itself says nothing of its unit.
     */
    void login(IWxCallback notify, long timeout);

    void loginOut(IWxCallback notify);

    IIMConfig getInternalConfig();

    IConversationManager getConversationManager();

    IContactManager getContactManager();

    ICloudMessageManager getCloudMessageManager();

    IXTribeManager getTribeManager();

    IMsgReadedHandlerItf getMsgReadedHandlerItf();

    boolean isEnableMsgReadedCloud();

    EgoAccount getWXContext();

    String getShowName();

    WXLoginState getLoginState();

    WXOnlineState getOnLineState();

    /**
     * The online state is the only one of the three states with a setter here; the login and init
     * states can only be read.
     */
    void setOnLineState(WXOnlineState state);

    WXInitState getInitState();

    String getSid();

    String getLid();

    String getLoginAuthUrl();

    long getServerTime();

    boolean IsDataLoaded();

    String getNewestVersion();

    String getNewestUrl();
}
