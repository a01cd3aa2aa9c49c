/*
 * Parses str1 as an environment id, stores that environment through EnvManager and answers
 * success; it needs no login.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;

/**
 * Switches the push environment (the env id in the parameter).
 */
public class SwitchEnvAction extends Action {

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		int envId;
		try {
			// A null or non-numeric str1 throws here and answers code 4 without touching the
			// environment.
			envId = Integer.parseInt(param.str1);
		} catch (NumberFormatException e) {
			send(receiver, new TCMResult<Boolean>(4, "bad env: " + param.str1));
			return;
		}
		// An out-of-range id falls back to ONLINE: "1" gives PRE, "9" gives ONLINE.
		EnvManager.getInstance().resetEnvType(context, TcmsEnvType.valueOf(envId));
		send(receiver, booleanResult(0));
	}
}
