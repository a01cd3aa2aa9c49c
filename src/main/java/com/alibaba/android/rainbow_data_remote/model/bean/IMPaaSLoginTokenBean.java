/*
 * Holds a login token and its expire value as a long.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class IMPaaSLoginTokenBean implements Serializable{

	private long expire;
	private String loginToken;

	public long getExpire() {
		return expire;
	}

	/**
	 * The accessors use the name Login_token while the field is loginToken.
	 */
	public String getLogin_token() {
		return loginToken;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setLogin_token(String loginToken) {
		this.loginToken = loginToken;
	}
}
