package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.service.TCMSService;

/**
 * Binds an alias (the user) to this device on the push channel.
 */
public class BindAliasAction extends Action {

	private final TCMSService service;

	public BindAliasAction(TCMSService service) {
		this.service = service;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		send(receiver, booleanResult(TCMPush.getInstance().java_bindAlias(param.str1, param.appKey)));
	}
}
