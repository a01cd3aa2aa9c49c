/*
 * Base service offering guarded helpers for entering and leaving the foreground state and for
 * starting other services, all controlled by two process-wide static flags shared by every
 * subclass. ENABLE_FOREGROUND switches every helper off when false; isForegroundServiceEnable then
 * decides by API level or by needShowForegroundNotify.
 */
package com.alibaba.tcms.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.mobileim.channel.util.WxLog;

public class WXForegroundBaseService extends Service {
	static final int NOTIFICATION_ID = 1;
	private static boolean ENABLE_FOREGROUND = true;
	private static boolean needShowForegroundNotify = false;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	protected void myStartForeground() {
		// Example: on API 24 (below N_MR1, 25) foreground is used with a blank notification at
		// minimum priority, except on ZUK-brand devices; on API 26 it is used only after
		// setNeedShowForegroundNotify(true). Errors from startForeground are logged, not thrown.
		if (ENABLE_FOREGROUND&&isForegroundServiceEnable()) {
			final Notification notification = new Notification();
			try {
				// ZUK devices are skipped
				if(!"ZUK".equalsIgnoreCase(Build.BRAND)){
				   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					   notification.priority = Notification.PRIORITY_MIN;
				   }
				   startForeground(NOTIFICATION_ID, notification);
			   }
	        } catch (Throwable t) {
	            WxLog.e("WXForegroundBaseService", "crash in startForeground!");
	        }
		}
	}
	
	protected void myStopForeground() {
		// Stops foreground only when isForegroundServiceEnable is false, removing the notification
		// when that rule says foreground is off.
		if (ENABLE_FOREGROUND&&!isForegroundServiceEnable()) {
			stopForeground(true);
		}
	}
	
	/**
	 * Returns false when ENABLE_FOREGROUND is off, when startService returns null, or when it
	 * throws an Exception.
	 */
	protected boolean myStartService(Intent intent) {
		boolean succ = false;
		if (ENABLE_FOREGROUND) {
			try {
				succ = (startService(intent) != null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return succ;
	}
	
	public static void setEnableForeground(boolean enable) {
		ENABLE_FOREGROUND = enable;
	}

	public static void setNeedShowForegroundNotify(boolean needShow) {
		needShowForegroundNotify = needShow;
	}

	private static boolean isForegroundServiceEnable() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1
				|| needShowForegroundNotify;
	}
}
