/*
 * Keeps one process-wide PushListener in an eagerly built singleton.
 */
package com.alibaba.tcms;

/**
 * The app's push listener.
 */
public class TCMListenerManager {

	private static final TCMListenerManager instance = new TCMListenerManager();

	/**
	 * Volatile, so a listener set on one thread is seen by readers on others; null until set.
	 */
	private volatile PushListener tcmListener;

	public static TCMListenerManager getInstance() {
		return instance;
	}

	public void setTcmListener(PushListener listener) {
		this.tcmListener = listener;
	}

	public PushListener getTcmListener() {
		return tcmListener;
	}
}
