/*
 * Holds four credential strings, an access key id, an access key secret, a security token and an
 * expiration, through plain getters and setters.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class OssTokenBean implements Serializable{

	private String accessKeyId;
	private String accessKeySecret;
	/**
	 * expiration is a string, so checking whether the credentials still hold needs parsing outside
	 * this class.
	 */
	private String expiration;
	private String securityToken;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getExpiration() {
		return expiration;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
