package com.alibaba.tcms;

/**
 * Hears the data that the push channel delivers.
 */
public interface PushDataListener {

	void onPushData(long msgId, String appKey, String data, String sign, boolean isOnline);

	void onStatus(int status, String data);

	void onXpushStatus(int status, String data);
}
