/*
 * Build identification constants for the push package, read back unchanged through
 * PushVersionWrapper.
 */
package com.alibaba.tcms;

public class PushVersion {
	/**
	 * 推送包的版本
	 */
	public static final String VERSION="201712";
	
	public static final String XPUSH_VERSION="20180614";
    
	/**
	 * 推送包的git提交id
	 */
	public static final String GIT_COMMIT="3778467f27ff23829cec9f42d8fcf7f119d6f137";
	
	/**
	 * 推送包git的分支
	 */
	public static final String GIT_BRANCH="dev-xy-201712";
	
	/**
	 * 推送包tcms的版本
	 */
	public static final int TCMS_VERSION=1528961586;
}
