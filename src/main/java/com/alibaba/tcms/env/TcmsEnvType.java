package com.alibaba.tcms.env;

/**
 * The push environments; the ordinal is what "TCMS_ENV" stores.
 */
public enum TcmsEnvType {
	ONLINE, PRE, TEST, DAILY, SANDBOX;

	/** The type stored as {@code id}; ONLINE for an unknown id. */
	public static TcmsEnvType valueOf(int id) {
		TcmsEnvType[] types = values();
		return id >= 0 && id < types.length ? types[id] : ONLINE;
	}
}
