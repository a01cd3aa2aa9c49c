package com.alibaba.mobileim.lib.presenter.aop;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;

import java.util.List;

/**
 * An advice bound to one account: it is given the account and its IM core, answers the account's
 * online settings and the callbacks to add to the account's message dispatcher.
 */
public interface IAccountAdvice {

    void setEgoAccount(EgoAccount account);

    void setYWIMCore(YWIMCore core);

    void initManagerData();

    void setNewestUrl(String url);

    void setNewestVersion(String version);

    byte getOnlineState();

    boolean notifyMsgWhenPCWWOnline();

    List<IContactCallback> getContactCallback();

    List<IMessgaeReadedCallback> getMessagereadedCallback();

    List<IP2PMessageCallback> getP2PMessageCallback();

    List<IPluginCallback> getPluginCallback();

    List<IPublicMessageCallback> getPublicMessageCallback();

    List<ITradeInfoCallback> getTradeInfoCallback();

    List<ITribeMessageCallback> getTribeMessageCallback();

    List<ILoginCallback> getLoginCallback();
}
