package com.alibaba.tcms.utils;

import com.alibaba.tcms.service.TCMPush;

/**
 * The push server's time.
 */
public class TcmsTimeUtils {

	/** The server time in seconds; the device's time when the channel knows none. */
	public static long getServerTimeInSec() {
		long serverTime = TCMPush.getInstance().java_getServerTime();
		return serverTime > 0 ? serverTime : System.currentTimeMillis() / 1000;
	}
}
