package com.alibaba.mobileim.lib.presenter.cloudmessage;

import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.wxlib.util.AppMonitorWrapper;

/**
 * Counts the cloud message loads that end without the server's messages: the cloud store turned
 * off, or a request timed out (with the network kind and the conversation it was for).
 */
public class CollectCloudDataHelper {

    private static final String MODULE = "CloudMessage";

    public static void collectCloseCloudMessageData() {
        AppMonitorWrapper.counterCommit(MODULE, "CloudClosed", 1.0);
    }

    public static void collectTimeOutData(NetWorkState netWorkState, String conversation) {
        String network = netWorkState == null || netWorkState.isNetWorkNull() ? "none"
                : netWorkState.isWifiNetWork() ? "wifi" : "mobile";
        AppMonitorWrapper.counterCommit(MODULE, "TimeOut", network + " " + conversation, 1.0);
    }
}
