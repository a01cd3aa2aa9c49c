package com.alibaba.tcms.service;

/**
 * What the native push client calls back: the data it delivers, the client id it was given and
 * the state of the channel.
 */
public interface ITCMPushListener {

	void onPushData(long msgId, String appKey, String data, String sign, boolean isOnline);

	void onClientId(String clientId);

	void onStatus(int status, String data);

	void onXpushStatus(int status, String data);
}
