/*
 * Passes the token from the parameters, if any, to the native client together with str1, and
 * answers its return code.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.DeviceToken;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.service.TCMPush;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells the push channel a vendor push token of this device.
 */
public class UpdateDeviceTokenAction extends Action {

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// The list holds one token, or none when the query had no token object.
		List<DeviceToken> tokens = new ArrayList<DeviceToken>();
		if (param.token != null) {
			tokens.add(param.token);
		}
		send(receiver, booleanResult(TCMPush.getInstance().updateDevicetokenV2Wrapper(param.str1, tokens)));
	}
}
