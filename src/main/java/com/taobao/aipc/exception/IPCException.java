/*
 * Checked exception carrying an integer error code next to its message; both constructors store
 * the code, one also keeps a cause.
 */
package com.taobao.aipc.exception;

public class IPCException extends Exception {

	private int errorCode;

	public IPCException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public IPCException(int errorCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}


}
