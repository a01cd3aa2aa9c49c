package com.alibaba.mobileim.channel.event;

/**
 * Result of an asynchronous call of the IM channel.
 */
public interface IWxCallback extends com.alibaba.wxlib.util.IWxCallback {
}
