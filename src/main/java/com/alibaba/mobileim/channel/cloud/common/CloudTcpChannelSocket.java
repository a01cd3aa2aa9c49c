package com.alibaba.mobileim.channel.cloud.common;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * The cloud message requests that go over the account's TCP channel, by command id. The
 * in-process server has no cloud message service, so each is answered with an error.
 */
public class CloudTcpChannelSocket {

    private static final int ERR_NOT_SERVED = 6;

    public static void request(EgoAccount account, IWxCallback callback, int cmdId, String params) {
        WxLog.d("CloudTcpChannelSocket", "not served by the in-process server: cloud command " + cmdId);
        if (callback != null) {
            callback.onError(ERR_NOT_SERVED, "not served: cloud command " + cmdId);
        }
    }
}
