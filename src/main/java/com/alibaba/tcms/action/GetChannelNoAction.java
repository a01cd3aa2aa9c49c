/*
 * Answers the client id cached in TCMPushIO without asking the native client, so it works before
 * login.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

/**
 * Answers the number of this device's push channel.
 */
public class GetChannelNoAction extends Action {

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		TCMResult<String> result = new TCMResult<String>();
		String clientId = TCMPushIO.getInstance().mXpushCid;
		// Code 1 when nothing is cached yet, which send turns into result code -1.
		result.setCode(clientId == null ? 1 : 0);
		result.setData(clientId);
		send(receiver, result);
	}
}
