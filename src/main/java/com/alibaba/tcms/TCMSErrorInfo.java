package com.alibaba.tcms;

/**
 * Messages of the push service's error results.
 */
public class TCMSErrorInfo {

	public static final String MSG_TYPE_ERROR = "unknown command type";

	public static final String MSG_NO_NETWORK_ERROR = "network is not available";

	public static final String MSG_NO_LOGIN_ERROR = "push channel is not logged in";
}
