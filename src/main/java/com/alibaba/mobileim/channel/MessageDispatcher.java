/*
 * Fans out one account's channel events to listeners kept per kind. Each add method keeps its
 * copy-on-write list free of null and duplicate entries. Each ILoginCallback method here loops
 * over the login listeners in registration order, passing the same arguments. Because the
 * dispatcher is itself a login callback, SocketChannel calls it like a single listener and reaches
 * all registered ones. Peer messages enter through the package-private dispatchP2PMessage and go
 * only to the P2P message callbacks.
 */
package com.alibaba.mobileim.channel;

import android.content.Context;

import com.alibaba.mobileim.channel.event.IAmpMessageCallback;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.xplugin.fulllink.login.LoginFullLinkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the channel hears for one account to the callbacks registered for it: login events
 * to the login notifies, messages to the message callbacks, and the rest to theirs.
 */
public class MessageDispatcher implements ILoginCallback {

    /**
     * Used when tracing a forced disconnect, through its id and server time.
     */
    private final EgoAccount mAccount;
    private final Context mContext;
    /**
     * Each list is a CopyOnWriteArrayList, so a listener can be added while a dispatch loop runs
     * on another thread: the loop iterates a snapshot, and a callback added mid-dispatch hears
     * only later events.
     */
    private final List<ILoginCallback> mLoginNotifies = new CopyOnWriteArrayList<ILoginCallback>();
    private final List<IP2PMessageCallback> mMessageCallbacks = new CopyOnWriteArrayList<IP2PMessageCallback>();
    private final List<IContactCallback> mContactCallbacks = new CopyOnWriteArrayList<IContactCallback>();
    private final List<IMessgaeReadedCallback> mMessageReadCallbacks = new CopyOnWriteArrayList<IMessgaeReadedCallback>();
    private final List<ITribeMessageCallback> mTribeMsgCallbacks = new CopyOnWriteArrayList<ITribeMessageCallback>();
    private final List<IPluginCallback> mPluginCallbacks = new CopyOnWriteArrayList<IPluginCallback>();
    private final List<IPublicMessageCallback> mPublicCallbacks = new CopyOnWriteArrayList<IPublicMessageCallback>();
    private final List<ITradeInfoCallback> mTradeInfoCallbacks = new CopyOnWriteArrayList<ITradeInfoCallback>();
    private final List<IAmpMessageCallback> mAmpMessageCallbacks = new CopyOnWriteArrayList<IAmpMessageCallback>();

    public MessageDispatcher(EgoAccount account, Context context) {
        mAccount = account;
        mContext = context;
    }

    /**
     * Null is ignored and duplicates are judged by equals, so registering the same instance twice
     * leaves one entry.
     */
    private static <T> void addOnce(List<T> list, T item) {
        if (item != null && !list.contains(item)) {
            list.add(item);
        }
    }

    public void addLoginNotify(ILoginCallback cb) {
        addOnce(mLoginNotifies, cb);
    }

    public void addMessageCallback(IP2PMessageCallback cb) {
        addOnce(mMessageCallbacks, cb);
    }

    public void addContactCallback(IContactCallback cb) {
        addOnce(mContactCallbacks, cb);
    }

    public void addMessageReadCallback(IMessgaeReadedCallback cb) {
        addOnce(mMessageReadCallbacks, cb);
    }

    public void addTribeMsgCallback(ITribeMessageCallback cb) {
        addOnce(mTribeMsgCallbacks, cb);
    }

    public void addPluginCallback(IPluginCallback cb) {
        addOnce(mPluginCallbacks, cb);
    }

    public void addPublicCallback(IPublicMessageCallback cb) {
        addOnce(mPublicCallbacks, cb);
    }

    public void addTradeInfoCallback(ITradeInfoCallback cb) {
        addOnce(mTradeInfoCallbacks, cb);
    }

    public void addAmpMessageCallback(IAmpMessageCallback cb) {
        addOnce(mAmpMessageCallbacks, cb);
    }

    /** A message the server delivered to this account from the sender. */
    void dispatchP2PMessage(String senderId, IMsg msg) {
        // SocketChannel.sendP2PMessage calls this on the receiving account's dispatcher, passing
        // the sender's id; each P2P callback gets the message in registration order.
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onPushSyncContactMsg(senderId, msg, false);
        }
    }

    @Override
    public void onLogining() {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onLogining();
        }
    }

    @Override
    public void onLoginSuccess(String userId, String nickName) {
        // SocketChannel passes the account's long id as userId and its display nick as nickName.
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onLoginSuccess(userId, nickName);
        }
    }

    @Override
    public void onFail(int code) {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onFail(code);
        }
    }

    @Override
    public void onReLoginSuccess() {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onReLoginSuccess();
        }
    }

    @Override
    public void onLogout() {
        // SocketChannel removes this dispatcher from its map before calling here, so no further
        // messages are routed to it after listeners hear of the logout.
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onLogout();
        }
    }

    @Override
    public void onServerAddressNotify(String serverAddress) {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onServerAddressNotify(serverAddress);
        }
    }

    @Override
    public void onVersionNotify(String version, String url) {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onVersionNotify(version, url);
        }
    }

    @Override
    public void onForceDisconnect(byte code, String title, String message) {
        // The kick-off is recorded in the login trace before any listener hears of it. This needs
        // a non-null mAccount, which the constructor does not check.
        LoginFullLinkUtil.messageDispatcherKickoff(mAccount.getID(), mAccount.getServerTime());
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onForceDisconnect(code, title, message);
        }
    }

    @Override
    public void onOtherPlatformLoginStateChange(int activeFlag, int activePlatform, int activeState) {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onOtherPlatformLoginStateChange(activeFlag, activePlatform, activeState);
        }
    }

    @Override
    public void onEServiceStatusUpdate(byte status) {
        for (ILoginCallback cb : mLoginNotifies) {
            cb.onEServiceStatusUpdate(status);
        }
    }
}
