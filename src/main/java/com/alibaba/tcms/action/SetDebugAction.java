/*
 * Switches debug mode and the log level together from bool1, then answers success without a login.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.wxlib.util.SysUtil;

/**
 * Turns the push service's debug mode and log on or off.
 */
public class SetDebugAction extends Action {

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// true gives setDebug(1) and log level 3; false gives setDebug(0) and log level 255.
		SysUtil.setDebug(param.bool1 ? 1 : 0);
		WxLog.initLogLevel(param.bool1 ? 3 : 255);
		send(receiver, booleanResult(0));
	}
}
