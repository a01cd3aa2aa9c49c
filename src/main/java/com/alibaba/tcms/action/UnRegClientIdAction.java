/*
 * Unregisters str1, or the cached client id when str1 is absent, and answers the native return
 * code.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.service.TCMPush;

/**
 * Drops a client id from the push channel.
 */
public class UnRegClientIdAction extends Action {

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// The cached id in TCMPushIO is left as it is.
		String clientId = param.str1 != null ? param.str1 : TCMPushIO.getInstance().mXpushCid;
		send(receiver, booleanResult(TCMPush.getInstance().java_unregClientId(clientId)));
	}
}
