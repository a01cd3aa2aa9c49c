package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Takes the data that the channel's server pushes or answers for an account and hands it to the
 * account's channel listener.
 */
class InetPush {

    private static final String TAG = "InetPush";
    private static final InetPush sInstance = new InetPush();

    static InetPush getInstance() {
        return sInstance;
    }

    void doAction(WXContextDefault context, int collectionType, int cmdid, byte[] data, long time, boolean isResponse) {
        WxLog.d(TAG, "doAction, cmdid = " + cmdid + ", collectionType = " + collectionType + ", response = " + isResponse
                + ", length = " + (data != null ? data.length : 0) + ", time = " + time);
        if (context != null && context.mChannelListener instanceof IIChannelCallback) {
            ((IIChannelCallback) context.mChannelListener).ResponseSuccess(cmdid, data);
        }
    }
}
