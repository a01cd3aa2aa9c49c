/*
 * Holds one process-wide connection and login status as an int, starting at 0, written through
 * setStatus and read by the predicate methods.
 */
package com.alibaba.tcms;


public class TCMSStatusManager {
	
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_CONNECTION_FAILS = 2;
	public static final int STATUS_CONNECTED = 3;
	public static final int STATUS_LOGIN_FAILS = 4;
	public static final int STATUS_LOGINED = 5;
	
	public static TCMSStatusManager instance = new TCMSStatusManager();
	private int status = 0;
	
	public static TCMSStatusManager getInstance() {
		return instance;
	}
	
	public synchronized void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isLogined() {
		return status == STATUS_LOGINED;
	}
	
	public boolean isLoginFail() {
		return status == STATUS_LOGIN_FAILS;
	}
	
	/**
	 * Counts every state from connected upward. For example, login failed (4) and logged in (5)
	 * also return true, while the initial 0, connecting (1) and connection failed (2) return
	 * false.
	 */
	public boolean isChannelConnected() {
		return status >= STATUS_CONNECTED;
	}
	
	public int getStatus() {
		return status;
	}
	
}
