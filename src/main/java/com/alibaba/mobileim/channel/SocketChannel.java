package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.standin.OpenIMServerStandIn;
import com.alibaba.mobileim.xplugin.fulllink.login.LoginFullLinkUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The long connection of the accounts to the IM server. The server is the in-process stand-in
 * (OpenIMServerStandIn): a login logs the account's core in there, and a message sent to an
 * account that is logged in through this channel is handed to that account's dispatcher. What
 * the stand-in does not serve (site apps, app tokens, tribes, dynamic cards) is answered with an
 * error.
 */
public class SocketChannel {

    private static final String TAG = "SocketChannel";
    /** The error code of a request that the server does not serve. */
    private static final int ERR_NOT_SERVED = 6;
    private static final int ERR_NOT_LOGIN = 1;
    private static final SocketChannel sInstance = new SocketChannel();

    private final Map<String, OpenIMServerStandIn.Core> mCores = new ConcurrentHashMap<String, OpenIMServerStandIn.Core>();
    private final Map<String, MessageDispatcher> mDispatchers = new ConcurrentHashMap<String, MessageDispatcher>();

    public static SocketChannel getInstance() {
        return sInstance;
    }

    public void login(final EgoAccount account, final MessageDispatcher dispatcher, String lastIps) {
        final String longId = account.getAccount();
        WxLog.d(TAG, "login " + longId + ", lastIps = " + lastIps);
        LoginFullLinkUtil.inetioLogin(account.getID(), account.getServerTime());
        InetIO.getInstance().setLoginState(longId, WXLoginState.logining.getValue());
        dispatcher.onLogining();
        LoginFullLinkUtil.inetioLaunchLogin(account.getID(), account.getServerTime());
        String userId = AccountUtils.getShortUserID(longId);
        OpenIMServerStandIn.Core core = new OpenIMServerStandIn.Core(userId, IMChannel.getAppKey());
        core.login(YWLoginParam.createLoginParam(userId, account.getToken()), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                InetIO.getInstance().setLoginState(longId, WXLoginState.success.getValue());
                mCores.put(longId, core);
                mDispatchers.put(longId, dispatcher);
                LoginFullLinkUtil.inetioLoginSuccess(account.getID(), account.getServerTime());
                dispatcher.onLoginSuccess(longId, account.getDisplayNick());
            }

            @Override
            public void onError(int code, String info) {
                InetIO.getInstance().setLoginState(longId, WXLoginState.idle.getValue());
                LoginFullLinkUtil.inetioLoginFailed(account.getID(), account.getServerTime(), info);
                dispatcher.onFail(code);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    public void logout(EgoAccount account) {
        String longId = account.getAccount();
        LoginFullLinkUtil.inetioLogout(account.getID(), account.getServerTime());
        InetIO.getInstance().setLoginState(longId, WXLoginState.idle.getValue());
        OpenIMServerStandIn.Core core = mCores.remove(longId);
        MessageDispatcher dispatcher = mDispatchers.remove(longId);
        if (core != null) {
            core.logout(null);
        }
        if (dispatcher != null) {
            dispatcher.onLogout();
        }
    }

    /** The server's clock is this process's clock; onSuccess gets it as a Long. */
    public void getServerTime(IEgoAccount account, IWxCallback callback, int timeout) {
        if (callback != null) {
            callback.onSuccess(Long.valueOf(System.currentTimeMillis()));
        }
    }

    public void sendP2PMessage(EgoAccount account, IWxCallback callback, IMsg msg, String targetId, int timeout) {
        if (!mDispatchers.containsKey(account.getAccount())) {
            notServed(callback, ERR_NOT_LOGIN, "not logged in");
            return;
        }
        MessageDispatcher target = mDispatchers.get(targetId);
        if (target != null) {
            target.dispatchP2PMessage(account.getID(), msg);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void sendTribeMessage(EgoAccount account, IWxCallback callback, long tid, IMsg msg, int timeout) {
        notServed(callback, ERR_NOT_SERVED, "tribe " + tid);
    }

    public void reqCascSiteApp(EgoAccount account, IWxCallback callback, String data, String site, String app, int timeout) {
        notServed(callback, ERR_NOT_SERVED, "site app " + site + "/" + app);
    }

    public void reqCascSiteApp(EgoAccount account, IWxCallback callback, String data, String site, int timeout) {
        notServed(callback, ERR_NOT_SERVED, "site app " + site);
    }

    public void getAppToken(EgoAccount account, IWxCallback callback, WXAppTokenType type, int timeout, String extra) {
        notServed(callback, ERR_NOT_SERVED, "app token " + type);
    }

    public void reqDynamicCardContent(EgoAccount account, String bizType, String bizUuid, int timeout, IWxCallback callback) {
        notServed(callback, ERR_NOT_SERVED, "dynamic card " + bizType);
    }

    /** The server keeps no recent-contact list, so there is nothing to delete there. */
    public void deleteConversation(EgoAccount account, IWxCallback callback, String conversationId, int serverTime, boolean merged) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The server keeps no recent-contact list, so there is nothing to mark there. */
    public void setConversationTop(EgoAccount account, IWxCallback callback, String conversationId, int topTime) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void notServed(IWxCallback callback, int code, String what) {
        WxLog.d(TAG, "not served by the in-process server: " + what);
        if (callback != null) {
            callback.onError(code, "not served: " + what);
        }
    }

    /** The in-process server keeps no read state; it takes the read report as it is. */
    public void reqSetMsgReaded(EgoAccount account, List<IMsg> msgs, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
