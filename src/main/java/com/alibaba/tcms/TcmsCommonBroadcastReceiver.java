/*
 * Records power-off and power-on times in the XPushStatistics preferences and starts TCMSService
 * on boot-type broadcasts and on any unmatched action. The stored times come from
 * TcmsTimeUtils.getServerTimeInSec, so they are in seconds.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.TcmsTimeUtils;
import com.alibaba.wxlib.util.IMPrefsTools;

public class TcmsCommonBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent != null) {
				// A null intent skips everything, including the service start.
				SharedPreferences.Editor editor = IMPrefsTools.getPreferences(context,"XPushStatistics").edit();
				String action = intent.getAction();
				// Both shutdown actions only store PowerOffTime and commit; they never start the
				// service.
				if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
					editor.putLong("PowerOffTime", TcmsTimeUtils.getServerTimeInSec());
					editor.commit();
				} else if ("android.intent.action.LOCKED_BOOT_COMPLETED".equals(action)) {
					editor.putLong("PowerOnTime", TcmsTimeUtils.getServerTimeInSec());
					editor.commit();
					context.startService(new Intent(context, TCMSService.class));
					
				} else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
					editor.putLong("PowerOnTime", TcmsTimeUtils.getServerTimeInSec());
					editor.commit();
					context.startService(new Intent(context, TCMSService.class));
				} else if ("android.intent.action.MEDIA_CHECKING"
						.equals(action)) {
					editor.putLong("PowerOnTime", TcmsTimeUtils.getServerTimeInSec());
					editor.commit();
					context.startService(new Intent(context, TCMSService.class));
				} else if ("android.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
					editor.putLong("PowerOffTime", TcmsTimeUtils.getServerTimeInSec());
					editor.commit();
				}else{
					context.startService(new Intent(context, TCMSService.class));
				}
			}
		} catch (Throwable e) {
		
		}
	}

}
