/*
 * Sets the tags in str1 for the app key on the native client.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.service.TCMSService;

/**
 * Sets tags of this device on the push channel.
 */
public class TagAction extends Action {

	private final TCMSService service;

	public TagAction(TCMSService service) {
		this.service = service;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// A return of 0 answers data true and result code 0; any other value becomes the code,
		// with data false and result code -1.
		send(receiver, booleanResult(TCMPush.getInstance().java_setTag(param.str1, param.appKey)));
	}
}
