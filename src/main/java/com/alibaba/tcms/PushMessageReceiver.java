/*
 * Broadcast receiver for notification events, each carrying the PushMessage from the
 * "extra_message" extra. A click is counted and opens the app's launcher activity; a removal is
 * only logged. Any Throwable during handling is caught and dropped.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.notice.PushMessage;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.SysUtil;

public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			// The case labels equal ACTION_NOTIFICATION_CLICK and ACTION_NOTIFICATION_REMOVE; any
			// other action matches no case and does nothing.
			switch (intent.getAction()) {
			case "com.alibaba.xpush.notification_click":
                AppMonitorWrapper.counterCommit("XPush", "NotificationClick", 1.0);
				PushMessage message = intent.getParcelableExtra("extra_message");
				onNotificationClicked(context, message);
				break;
			case "com.alibaba.xpush.notification_remove":
				PushMessage removedMessage = intent.getParcelableExtra("extra_message");
				onNotificationRemoved(context, removedMessage);
			}
		} catch (Throwable e) {
		}

	}

	public void onNotificationClicked(Context context, PushMessage message) {

		// The message argument is not used here; the launch targets the app's own package.
		Intent launchIntent = SysUtil.getLauncherIntent(context.getApplicationContext(), context
				.getApplicationContext().getPackageName());
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Needed because a receiver's context is not an Activity, and starting an activity from it
		// requires a new task.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchIntent);
	}

	public void onNotificationRemoved(Context context, PushMessage message) {
		WxLog.d(TAG, "onNotificationRemoved:" + message);
	}

}
