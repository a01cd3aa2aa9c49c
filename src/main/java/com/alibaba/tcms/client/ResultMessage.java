package com.alibaba.tcms.client;

/**
 * The push service's answer to a call: its result code and the result text (a TCMResult).
 */
public class ResultMessage {

	private final int resultCode;
	private final String result;

	public ResultMessage(int resultCode, String result) {
		this.resultCode = resultCode;
		this.result = result;
	}

	public int getCode() {
		return resultCode;
	}

	public String getResult() {
		return result;
	}
}
