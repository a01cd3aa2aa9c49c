package com.alibaba.tcms;

/**
 * A command pushed to the push service: the app it is for, the function and its parameters.
 */
public class NtfCommandVO {

	public String appkey;
	public String f;
	public String p1;
	public String p2;
	public String p3;
}
