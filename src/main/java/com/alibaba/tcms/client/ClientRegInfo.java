package com.alibaba.tcms.client;

/**
 * An app that registered with the push service: the package that hosts the service.
 */
public class ClientRegInfo {

	public String appname;

	public ClientRegInfo(String appname) {
		this.appname = appname;
	}
}
