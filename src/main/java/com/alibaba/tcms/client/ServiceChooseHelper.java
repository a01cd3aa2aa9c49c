package com.alibaba.tcms.client;

import android.content.Context;
import android.content.Intent;

import com.alibaba.tcms.service.TCMSService;
import com.alibaba.wxlib.util.SysUtil;

/**
 * Chooses the app whose push service this app uses. Only this app's own service is known here, so
 * it is always chosen.
 */
public class ServiceChooseHelper {

	public static ClientRegInfo chooseService(Context context) {
		return new ClientRegInfo(context.getPackageName());
	}

	/** Starts the chosen push service; {@code listenerName} names the app's channel listener. */
	public static void startService(Context context, String listenerName) {
		Intent intent = new Intent(context, TCMSService.class);
		if (listenerName != null) {
			intent.putExtra("listener", listenerName);
		}
		SysUtil.startServiceSafely(intent);
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, TCMSService.class));
	}
}
