/*
 * Answers the bytes sent plus received by this process's uid, with code 0 and no login needed.
 */
package com.alibaba.tcms.action;

import android.net.TrafficStats;
import android.os.Process;
import android.os.ResultReceiver;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

/**
 * Answers the bytes this app sent and received.
 */
public class TrafficStaAction extends Action {

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		TCMResult<Long> result = new TCMResult<Long>();
		result.setCode(0);
		// Both counters count since device boot; where per-uid stats are unsupported each returns
		// -1, giving -2.
		result.setData(TrafficStats.getUidTxBytes(Process.myUid()) + TrafficStats.getUidRxBytes(Process.myUid()));
		send(receiver, result);
	}
}
