/*
 * Wraps a channel callback so successful responses are first dispatched to InetPush.doAction with
 * the context, collection type and a local timestamp. Failures are forwarded unchanged.
 */
package com.alibaba.mobileim.channel.service;

class WXIMAsycCallbackWrapper implements IIChannelCallback {

    private IIChannelCallback mCallback;
    private int mCollectionType;
    private WXContextDefault mWxContext;

    WXIMAsycCallbackWrapper(IIChannelCallback callback, WXContextDefault context,
                            int collectionType) {
        mCallback = callback;
        mCollectionType = collectionType;
        mWxContext = context;
    }

    @Override
    public void ResponseSuccess(int cmdid, byte[] data) {
        long sysTime = System.currentTimeMillis();
        InetPush.getInstance().doAction(mWxContext, mCollectionType, cmdid, data, sysTime, true);
        if (mCallback != null) {
            // The wrapped callback gets only the command id; the payload has already been consumed
            // by InetPush, so null is passed.
            mCallback.ResponseSuccess(cmdid, null);
        }
    }

    @Override
    public void ResponseFail(int cmdid, int errcode, byte[] data) {
        if (mCallback != null) {
            mCallback.ResponseFail(cmdid, errcode, data);
        }
    }
}
