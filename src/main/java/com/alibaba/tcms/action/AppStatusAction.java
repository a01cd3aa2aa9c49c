/*
 * Switches message push for this device's cached client id, passing 1 when bool1 is true and 0
 * otherwise; the native return code becomes the result code.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.service.TCMSService;

/**
 * Turns the delivery of pushes to the app on or off.
 */
public class AppStatusAction extends Action {

	private final TCMSService service;

	public AppStatusAction(TCMSService service) {
		this.service = service;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// Null until ClientIdAction or the channel callback has cached an id.
		String clientId = TCMPushIO.getInstance().mXpushCid;
		send(receiver, booleanResult(TCMPush.getInstance().java_enableMsgPush(clientId, param.bool1 ? 1 : 0)));
	}
}
