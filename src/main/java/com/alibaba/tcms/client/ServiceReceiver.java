package com.alibaba.tcms.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries a call's result from the push service back to the caller's {@link LocalReceiver}.
 */
public class ServiceReceiver extends ResultReceiver {

	private LocalReceiver receiver;

	public ServiceReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(LocalReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
