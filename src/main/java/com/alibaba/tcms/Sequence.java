/*
 * Hands out notification sequence numbers from synchronized static counters shared across the
 * process.
 */
package com.alibaba.tcms;

import android.text.TextUtils;

public class Sequence {
	private static int seq = 0;
	
	private static int actionNotifySeq = 9000;
	
	public static synchronized int getCurrentSeq(String service){
		return seq;
	}
	
	/**
	 * The counter starts at 9000 and the service hash is added, 0 when empty: an empty service
	 * gets 9000, then 9001.
	 */
	public static synchronized int getActionNotifySeq(String service){
		int notifySeq = actionNotifySeq ++;
		int hashcode = (TextUtils.isEmpty(service))?0:service.hashCode();
		return notifySeq + hashcode;
	}
}
