package com.alibaba.tcms;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TCMEnv;
import com.alibaba.tcms.service.ITCMPushListener;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.wxlib.util.SysUtil;

/**
 * The push service's side of the native push client (TCMPush): starts and stops the channel,
 * hears the data it delivers and hands it to the apps.
 */
public class TCMPushIO implements ITCMPushListener {

	private static final String TAG = "TCMPushIO";

	private static final TCMPushIO instance = new TCMPushIO();

	/** The client id of this device on the push channel, once the channel gave one. */
	public String mXpushCid;

	private PushDataListener pushDataListener;

	public static TCMPushIO getInstance() {
		return instance;
	}

	public void setPushDataListener(PushDataListener listener) {
		this.pushDataListener = listener;
	}

	public void startPush(Context context) {
		TCMEnv env = EnvManager.getInstance().getEnv(context);
		String hosts = env.getIpList(context);
		if (hosts == null || hosts.length() == 0) {
			hosts = env.getDefaultIp();
		}
		TCMPush push = TCMPush.getInstance();
		push.java_setListener(this);
		push.java_start("", "", "", hosts, "", "", SysUtil.sAPPID);
	}

	public void stopPush() {
		TCMPush.getInstance().java_stop();
	}

	public void startMonitor(Context context) {
		TCMPush.getInstance().java_startMonitor(context.getPackageName());
	}

	public void stopMonitor() {
		TCMPush.getInstance().java_stopMonitor();
	}

	public long getServiceTime() {
		return TCMPush.getInstance().java_getServerTime();
	}

	public int getChannelStatus() {
		return TCMPush.getInstance().java_getTcmsStatus();
	}

	public void setHeartbeatInterval(String locationId, int beatTime) {
		TCMPush.getInstance().java_setHeartbeatInterval(locationId, beatTime, true);
	}

	/** Drops this device's client id; a later start registers again. */
	public void unRegDefaultClientId(Context context) {
		if (mXpushCid != null) {
			TCMPush.getInstance().java_unregClientId(mXpushCid);
		}
		mXpushCid = null;
	}

	/** Hands a push for another app to that app, as a broadcast only it receives. */
	public void dispatchToApp(long msgId, String appKey, String data, String clientId, boolean isFlowScope) {
		Intent intent = new Intent("com.alibaba.tcms.PUSH_DATA");
		intent.putExtra("msgId", msgId);
		intent.putExtra("appKey", appKey);
		intent.putExtra("data", data);
		intent.putExtra("clientId", clientId);
		intent.putExtra("isFlowScope", isFlowScope);
		WxLog.d(TAG, "dispatchToApp appKey:" + appKey + " msgId:" + msgId);
		SysUtil.sApp.sendBroadcast(intent);
	}

	@Override
	public void onPushData(long msgId, String appKey, String data, String sign, boolean isOnline) {
		PushDataListener listener = pushDataListener;
		if (listener != null) {
			listener.onPushData(msgId, appKey, data, sign, isOnline);
		}
	}

	@Override
	public void onClientId(String clientId) {
		mXpushCid = clientId;
	}

	@Override
	public void onStatus(int status, String data) {
		PushDataListener listener = pushDataListener;
		if (listener != null) {
			listener.onStatus(status, data);
		}
	}

	@Override
	public void onXpushStatus(int status, String data) {
		PushDataListener listener = pushDataListener;
		if (listener != null) {
			listener.onXpushStatus(status, data);
		}
	}
}
