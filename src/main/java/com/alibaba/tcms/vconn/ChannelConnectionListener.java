package com.alibaba.tcms.vconn;

/**
 * Hears whether the push channel connected.
 */
public interface ChannelConnectionListener {

	void channelConnectSuccess();

	void channelConnectFails();
}
