/*
 * Answers the server time in seconds from TcmsTimeUtils, always with code 0; no channel login is
 * needed.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.utils.TcmsTimeUtils;

/**
 * Answers the push server's time in seconds.
 */
public class ServiceTimeAction extends Action {

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// The Long data goes into the JSON text as a number.
		TCMResult<Long> result = new TCMResult<Long>();
		result.setCode(0);
		result.setData(TcmsTimeUtils.getServerTimeInSec());
		send(receiver, result);
	}
}
