package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

/**
 * One command of the push service: reads its parameters from the command's query and answers
 * a TCMResult (code 0 success) through the caller's receiver.
 */
public abstract class Action {

	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/** Whether the command needs the push channel logged in. */
	public boolean checkLogin() {
		return true;
	}

	public CallTcmsParam parser(String selection) {
		return CallTcmsParam.parse(selection);
	}

	public abstract void process(CallTcmsParam param, ResultReceiver receiver);

	/** Answers {@code result}: result code 0 on success, else -1. */
	protected void send(ResultReceiver receiver, TCMResult<?> result) {
		Bundle bundle = new Bundle();
		bundle.putString("data", result.toString());
		receiver.send(result.isSuccess() ? 0 : -1, bundle);
	}

	/** A result from a native call's return value (0 success). */
	protected static TCMResult<Boolean> booleanResult(int ret) {
		TCMResult<Boolean> result = new TCMResult<Boolean>();
		result.setCode(ret);
		result.setData(ret == 0);
		return result;
	}
}
