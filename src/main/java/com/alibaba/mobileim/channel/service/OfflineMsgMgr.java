package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Asks the server for the messages that arrived while the account was offline. The in-process
 * server hands each message to a logged-in account at once and keeps none for later, so there
 * is nothing to fetch.
 */
public class OfflineMsgMgr {

    public static void reqOfflineMsg(EgoAccount account) {
        WxLog.d("OfflineMsgMgr", "reqOfflineMsg " + account.getAccount() + ": none kept by the in-process server");
    }
}
