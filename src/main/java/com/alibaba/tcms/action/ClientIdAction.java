/*
 * Asks the native client for this device's client id, answers it, and caches it in TCMPushIO for
 * the other actions.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.service.TCMPush;

/**
 * Answers this device's client id on the push channel.
 */
public class ClientIdAction extends Action {

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		StringBuffer clientId = new StringBuffer();
		// The native call fills the buffer; on a nonzero return the data stays null and the
		// earlier cached id is kept.
		int ret = TCMPush.getInstance().java_getClientIdV2("", "", clientId);
		TCMResult<String> result = new TCMResult<String>();
		result.setCode(ret);
		if (ret == 0) {
			result.setData(clientId.toString());
			TCMPushIO.getInstance().mXpushCid = clientId.toString();
		}
		send(receiver, result);
	}
}
