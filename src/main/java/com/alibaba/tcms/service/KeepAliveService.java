package com.alibaba.tcms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A companion service the push service starts to keep its process in the foreground; it does
 * no work of its own and stops itself once started.
 */
public class KeepAliveService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
