/*
 * Wraps one account for the channel. Id, account name, token, auth URL, nick, server time and
 * online state are read from or written to the IEgoAccount given at construction. Login
 * parameters, init state and appid are kept in this object. getEgoId gives the same id as getID.
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.InetIO;

/**
 * One account as the channel serves it: its session context (tokens, online state, server time),
 * its login parameters, its id and the states of its login and set-up.
 */
public class EgoAccount {

    private final IEgoAccount mContext;
    private final LoginParam mLoginParam = new LoginParam();
    /**
     * Volatile, so a state set on one thread is seen by readers on another; it starts at idle.
     */
    private volatile WXInitState mInitState = WXInitState.idle;
    private int mAppid;
    private boolean mPCWWOnline;
    private boolean mNotifyMsgWhenPCWWOnline;

    public EgoAccount(IEgoAccount context) {
        mContext = context;
    }

    public IEgoAccount asInterface() {
        return mContext;
    }

    public String getAccount() {
        return mContext.getAccount();
    }

    public String getID() {
        return mContext.getId();
    }

    public void setID(String id) {
        mContext.setId(id);
    }

    /** The id the account's local data is kept under. */
    public String getEgoId() {
        return getID();
    }

    public String getToken() {
        return mContext.getLoginToken();
    }

    public String getAuthUrl() {
        return mContext.getAuthUrl();
    }

    public String getDisplayNick() {
        return mContext.getDisplayNick();
    }

    public long getServerTime() {
        return mContext.getServerTime();
    }

    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    public WXLoginState getLoginState() {
        // Maps the int that InetIO returns for the account name to the enum by its position in
        // values(); a number outside that range throws.
        return WXLoginState.values()[InetIO.getInstance().getLoginState(getAccount())];
    }

    public WXInitState getInitState() {
        return mInitState;
    }

    public void setInitState(WXInitState state) {
        mInitState = state;
    }

    public WXOnlineState getOnlineState() {
        // Reads the stored number back by its position in values(), while the setter below stores
        // getValue(), so the two must match for each state.
        return WXOnlineState.values()[mContext.getOnlineState()];
    }

    public void setOnlineState(WXOnlineState state) {
        mContext.setOnlineState(state.getValue());
    }

    public int getAppid() {
        return mAppid;
    }

    public void setAppid(int appid) {
        mAppid = appid;
    }

    public boolean isPCWWOnline() {
        return mPCWWOnline;
    }

    public void setNotifyMsgWhenPCWWOnline(boolean notify) {
        mNotifyMsgWhenPCWWOnline = notify;
    }

    /** The online state by its value (WXOnlineState.getValue()). */
    public void setOnlineState(byte state) {
        mContext.setOnlineState(state);
    }
}
