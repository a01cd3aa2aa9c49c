package com.alibaba.tcms;

/**
 * Hears the push service's state and the client id it was given.
 */
public interface PushListener {

	void onServiceStatus(boolean connected);

	void onClientIdUpdate(String clientId);
}
